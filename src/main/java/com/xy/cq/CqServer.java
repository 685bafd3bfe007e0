/*
 * Starts and runs the game server process. main builds the server. init loads config.xml, sets up
 * the database, billing and packet dispatchers, registers services in the shared container, opens
 * the network listeners named in the connection config, and starts a thread that runs run. That
 * loop ticks the shared updater about every 60 ms, but only while the static started flag is true,
 * and init sets that flag only after everything is registered. A JVM shutdown hook clears the flag
 * and shuts the container down.
 */
package com.xy.cq;

import com.xy.D;
import com.xy.Platform;
import com.xy.account.AccountService;
import com.xy.account.IAccountNotifyHandler;
import com.xy.admin.AdminPacketHandler;
import com.xy.admin.AdminService;
import com.xy.assist.AbstractServer;
import com.xy.assist.DefaultAccountHandler;
import com.xy.billing.partner.BillingAPI;
import com.xy.billing.partner.PartnerException;
import com.xy.charge.ChargeInfoReceiver;
import com.xy.charge.ChargeService;
import com.xy.data.DataService;
import com.xy.id.IDServiceEx;
import com.xy.ipd.IpdServiceEx;
import com.xy.jedis.GlobalJedisService;
import com.xy.marquee.MarqueeService;
import com.xy.math.FastMath;
import com.xy.net.CCode;
import com.xy.net.CqHandlerDispatchManager;
import com.xy.net.CqPacketHandlerDispatch;
import com.xy.net.CqServiceContainer;
import com.xy.net.PacketUpdater;
import com.xy.service.ChatServiceEx;
import com.xy.service.CqActivityService;
import com.xy.service.CreatureService;
import com.xy.service.FightService;
import com.xy.service.GmService;
import com.xy.service.GuildService;
import com.xy.service.ItemService;
import com.xy.service.JobService;
import com.xy.service.MailService;
import com.xy.service.MapService;
import com.xy.service.NoticeService;
import com.xy.service.NpcService;
import com.xy.service.PlayerService;
import com.xy.service.RankService;
import com.xy.service.RelationService;
import com.xy.service.SkillService;
import com.xy.service.StallService;
import com.xy.service.TeamService;
import com.xy.service.TradeService;
import com.xy.service.TutorialService;
import com.xy.service.WareService;
import com.xy.util.DefaultThreadPool;
import com.xy.util.Utils;
import com.xy.world.player.ActorCacheService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jif.conf.ConfigData;
import jif.data.DefaultVersionService;
import jif.data.VersionService;
import jif.event.EventManager;
import jif.ipd.IpdService;
import jif.jedis.JedisService;
import jif.jetty.JettyService;
import jif.net.AdminClientSessionService;
import jif.net.AdminDispatchClientSessionService;
import jif.net.DirectClientSessionService;
import jif.net.NetCore;
import jif.net.NetImplmentManager;
import jif.net.PacketHandler;
import jif.net.nettyimpl.NetImplmentManagerV20;
import jif.packethandler.HandlerDispatchManager;
import jif.packethandler.PacketHandlerDispatch;
import jif.persist.EntityManagerFactory;
import jif.security.SecurityService;
import jif.service.ServiceContainer;
import jif.util.CommonUtil;
import jif.util.DateUtil;
import jif.util.StringUtilEx;
import jif.util.Time;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import test.TestRvoService;

public class CqServer extends AbstractServer implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(CqServer.class);

	/**
	 * Each constructor sets this, so it points to the most recently created server;
	 * getImoneyNoLogin reads the partition through it.
	 */
	public static CqServer instance;
	public String serverName;
	public String probeName = "probe26_";
	public String probePwd = "<PROBE_PASSWORD>";
	public String probeRoleName = "p26_";
	public String robotRoleName = "Captain Hook";

	long requestGlobalServerTime;

	public static int CONNECT_GLOBALSERVER_TIMEOUT = 30000;

	Thread mainThread;

	DefaultAccountHandler accountHandler;

	DefaultThreadPool threadPool;

	CqUpdater updater;

	/* 服务器开关 */
	public static volatile boolean started = false;
	
	/**
	 * Default prefix. init replaces it with the config key cheat, which gives null when that key
	 * is absent.
	 */
	private String cheatString = "/tm";
	
	public static boolean TestServer = false;

	/**
	 * Player-facing listener, set by buildConnections for a direct entry; with several direct
	 * entries only the last one stays referenced here.
	 */
	public DirectClientSessionService dcservice;

	/**
	 * The epoll property is set before init builds any listener. If init throws, the error is
	 * logged and main returns without starting the main-thread check.
	 */
	public static void main(String[] args) throws Exception {
		CqServer main = new CqServer();
		System.setProperty("org.jboss.netty.epollBugWorkaround", "true");
		try {
			main.init();
			CommonUtil.startMainThreadCheck();
		} catch (Exception e) {
			log.error(e.toString(), e);
		}
	}
	
	/**
	 * Lighter setup that loads config.xml and registers only DataService, then exposes the
	 * container's instance through DataService.instance. No listeners or other services are
	 * created.
	 */
	public void init2() throws Exception {
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		CqServiceContainer.getDefault().register(DataService.class, DataService.getInstance());
		DataService.instance = CqServiceContainer.getDefault().get(DataService.class);
	}

	public void init() throws Exception {
		CCode.checkDuplicateCode(false);// 检查重复
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		log.info("[ConfigData]PARTITION[" + ConfigData.PARTITION + "]");
		CqServiceContainer c = CqServiceContainer.getDefault();
		String hibernate = conf.getString("hibernateConfigFile");
		// A Hibernate config file is applied only when the key is present, but the entity manager
		// is created either way.
		if (hibernate != null) {
			EntityManagerFactory.config(hibernate);
		}
		Platform.setEntityManager(EntityManagerFactory.createManager());
		log.info("Start load data");
		cheatString = conf.getString("cheat");
		// The guard makes billing initialize at most once per process, even if init runs again.
		if(!BillingAPI.inited){
			BillingAPI.init(Integer.parseInt(ConfigData.CHARGE_GAMECODE), ConfigData.PARTITION, true,
					ConfigData.BILLING_URL, D._T(D.coin_0001));
		}
		// Only the exact string true enables test mode; a missing key gives null and therefore
		// false.
		TestServer = "true".equals(conf.getString("test"));
		// Each probe and robot setting has a default, and the default probe account and role names
		// end in the configured SERVERID.
		probeName = conf.getString("probeacc", "probe26_" + ConfigData.SERVERID);
		probePwd = conf.getString("probepwd", "<PROBE_PASSWORD>");
		probeRoleName = conf.getString("proberole", "p26_" + ConfigData.SERVERID);
		robotRoleName = conf.getString("robotrole", "Captain Hook");
		// Time is initialized and refreshed before any service is created; the run loop then
		// refreshes it on every cycle.
		Time.init();
		Time.update();
		Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook()));
		// The dispatchers are registered under the names player_dispatch and admin_dispatch, which
		// buildConnections and registerPacket look up later.
		CqPacketHandlerDispatch playerDispatch = new CqPacketHandlerDispatch("player_dispatch");
		PacketHandlerDispatch adminDispatch = new PacketHandlerDispatch("admin_dispatch");

		CqHandlerDispatchManager.add(playerDispatch);
		HandlerDispatchManager.add(adminDispatch);
		// This pool is the one getThreadPool returns; Platform receives a separate pool of up to
		// 10 threads below.
		threadPool = new DefaultThreadPool(1, 50);
		accountHandler = new DefaultAccountHandler();
		c.setServer(this);
		c.register(JedisService.class, new GlobalJedisService());
		c.register(IDServiceEx.class, new IDServiceEx());
		c.register(DataService.class, DataService.getInstance());
		c.create(ItemService.class, ItemService.class);
		StringUtilEx.init2(new File(System.getProperty("user.dir") + "/invalidname.txt"),
				new File(System.getProperty("user.dir") + "/keywords.xml"), new ArrayList<String>());
		// The updater is given to Platform before the services are created; buildConnections later
		// adds the packet updater and network core to it.
		updater = new CqUpdater();
		Platform.setUpdater(updater);
		DefaultThreadPool pool = new DefaultThreadPool(1, 10);
		Platform.setThreadPool(pool);
		log.info("Register Service");
		// The network implementation is chosen before any service is created and before any
		// listener is bound.
		NetImplmentManager.setInstanceImplemntsClass(NetImplmentManagerV20.class);
		c.create(AccountService.class, AccountService.class);
		c.create(DefaultVersionService.class, VersionService.class);
		c.create(AdminService.class, AdminService.class);
		c.create(SkillService.class, SkillService.class);
		c.create(MapService.class, MapService.class);
		c.create(PlayerService.class, PlayerService.class);
		c.create(ActorCacheService.class, ActorCacheService.class);
		c.create(CreatureService.class, CreatureService.class);
		c.create(FightService.class, FightService.class);
		c.create(NpcService.class, NpcService.class);
		c.create(MailService.class, MailService.class);
		c.create(WareService.class, WareService.class);
		c.create(TeamService.class, TeamService.class);
		c.create(GuildService.class, GuildService.class);
		c.create(ChatServiceEx.class, ChatServiceEx.class);
		c.create(StallService.class, StallService.class);
		c.create(RelationService.class, RelationService.class);
		c.create(MarqueeService.class, MarqueeService.class);
		c.create(NoticeService.class, NoticeService.class);
		c.create(RankService.class,RankService.class);
		c.create(TutorialService.class,TutorialService.class);
		new AdminPacketHandler();
		CqServiceContainer.getDefault().register(JettyService.class);
		CqServiceContainer.getDefault().register(ChargeService.class, new ChargeService(new ChargeInfoReceiver()));
		JettyService jetty = CqServiceContainer.getDefault().get(JettyService.class);
		c.create(CqActivityService.class, CqActivityService.class);
		CqServiceContainer.getDefault().create(JobService.class, JobService.class);
		CqServiceContainer.getDefault().create(TradeService.class, TradeService.class);

		// Listeners open after the services above are registered. started is still false at this
		// point, so the run loop does not tick the updater yet.
		buildConnections(ConfigData.getConfiguration().configurationsAt("connections.connection"));

		// The main loop thread starts here but skips updater.update() until started becomes true
		// near the end of init.
		mainThread = new Thread(this, "CqServer");
		mainThread.start();

		if (ConfigData.TEST_RVO) {
			CqServiceContainer.getDefault().create(TestRvoService.class, TestRvoService.class);
		}

		System.gc();
		// started flips only after services, listeners and the optional test service exist.
		// GmService is created after that, and the log line that follows marks a completed start.
		started = true;
		PlayerService.sendBlockChangeEmail();
		c.create(GmService.class, GmService.class);
		log.info("[RESTART]START[ok]");
	}

	
	/**
	 * Opens one listener per connection entry according to its type. Direct entries serve players
	 * through player_dispatch. Admin and admindispatch entries serve admins through
	 * admin_dispatch, and admindispatch also takes a proxy address, port and password. Entries of
	 * any other type are ignored, and a failing entry is logged and skipped so the remaining ones
	 * still bind.
	 */
	public void buildConnections(List<HierarchicalConfiguration> l) throws Exception {
		NetCore netCore = new NetCore();
		PacketUpdater packetUpdater = new PacketUpdater();
		EventManager.getDefault().registerListener(packetUpdater);
		CqServiceContainer.getDefault().register(SecurityService.class, new SecurityService());
		
		for (Configuration cfg : l) {
			try {
				if ("direct".equals(cfg.getString("type"))) {
					String address = cfg.getString("address");
					String reportAddress = cfg.getString("report");
					// A missing or empty report address falls back to the bind address.
					if (reportAddress == null || (reportAddress != null && reportAddress.length() == 0)) {
						reportAddress = address;
					}
					int port = cfg.getInt("port");
					dcservice = new DirectClientSessionService(address, reportAddress, port,
							CqHandlerDispatchManager.get("player_dispatch"));
					dcservice.setUpdateSessions(true);
					netCore.addClientSessionService(dcservice);
					dcservice.bind();
				} else if ("admin".equals(cfg.getString("type"))) {
					String address = cfg.getString("address");
					String reportAddress = cfg.getString("report");
					if (reportAddress == null || (reportAddress != null && reportAddress.length() == 0)) {
						reportAddress = address;
					}
					int port = cfg.getInt("port");
					AdminClientSessionService service = new AdminClientSessionService(address, reportAddress, port,
							HandlerDispatchManager.get("admin_dispatch"));
					service.setUpdateSessions(true);
					netCore.addClientSessionService(service);
					service.bind();
				} else if ("admindispatch".equals(cfg.getString("type"))) {
					String address = cfg.getString("address");
					String reportAddress = cfg.getString("report");
					if(reportAddress == null || (reportAddress!=null && reportAddress.length() == 0)) {
						reportAddress = address;
					}
					int port = cfg.getInt("port");
					String proxyAddr = cfg.getString("proxy_address");
					int proxyPort = cfg.getInt("proxy_port");
					String proxyPass = cfg.getString("proxy_password");
					AdminDispatchClientSessionService service = new AdminDispatchClientSessionService(address, reportAddress, port, proxyAddr, proxyPort, proxyPass,
							HandlerDispatchManager.get("admin_dispatch"));
					service.setUpdateSessions(true);
					netCore.addClientSessionService(service);
					service.bind();
				}
			} catch (Exception e) {
				log.error(e.toString(), e);
			}
		}

		// The packet updater is added at the front of the updater's sync list, and the network
		// core through the normal add call.
		Platform.getUpdater().addSyncUpdatableToFirst(packetUpdater);
		Platform.getUpdater().addSyncUpdatable(netCore);
		// The IPD service is built over the same network core, using the configuration's name
		// values, and is registered once all entries have been processed.
		IpdService ipdService = new IpdServiceEx(netCore, ConfigData.getConfiguration(),
				ConfigData.getConfiguration().getStringArray("name"));
		CqServiceContainer.getDefault().register(IpdService.class, ipdService);
	}

	boolean running = true;
	int currentTime;
	/**
	 * Target length of one main-loop cycle, in milliseconds.
	 */
	public static int CYCLE_TIME = 60;

	/**
	 * Binds each opcode to the handler on the player dispatcher, so the dispatcher named
	 * player_dispatch must have been registered by init first.
	 */
	public static void registerPacket(int[] opcodes, PacketHandler handler) {
		HandlerDispatchManager.register("player_dispatch", opcodes, handler);
	}

	public CqServer() {
		instance = this;
	}
	
	/**
	 * Builds a server from a temporary configuration that names only a data directory and an
	 * imoneycard value. The config is loaded into ConfigData and the file is deleted; a .tmpdb
	 * folder is also created under the user home. init is not called.
	 */
	public CqServer(String path) throws Exception{
		instance = this;
		File tmpConfig = File.createTempFile("_fakeconfig",".xml");
		File tmpDBDir = new File(System.getProperty("user.home"), ".tmpdb");
		tmpDBDir.mkdirs();
		String xmlConfig = "<?xml version=\"1.0\" encoding=\"GBK\" ?>"+"\n"+
		"<config>"+
            "<dataDirectory>"+path+"</dataDirectory>"+
          "<imoneycard>123</imoneycard>"+
        "</config>";
		Utils.saveFileContent(tmpConfig, xmlConfig);
		XMLConfiguration conf = new XMLConfiguration(tmpConfig);
		ConfigData.loadConfig(conf);
		tmpConfig.delete();
	}
	
	public String getCheatString(){
		return cheatString;
	}
	
	public static int getRealTime(){
		return DateUtil.getCurrSendStamp();
	}
	/**
	 * Rounds up at 36 units per diamond: 36 gives 1, 37 gives 2, 0 gives 0, and -40 gives -1.
	 */
	public static int time2Diamond(int time){
		return (int)FastMath.ceil(time/36.0F);
	}

	public void setCheatString(String cheatString) {
		this.cheatString = cheatString;
	}

	/**
	 * Clears started first so the run loop stops calling the updater while services shut down; a
	 * runtime failure is logged and rethrown.
	 */
	class ShutdownHook implements Runnable{
		@Override
		public void run() {
			try {
				CqServer.started = false;
				CqServiceContainer.getDefault().shutdown();
				log.info("[SHUTDOWN]STAT[ok]");
			} catch(RuntimeException e) {
				log.error(e.toString(), e);
				throw e;
			}
		}
	}

	/**
	 * Each pass refreshes Time, runs one update if started is true, and sleeps for the rest of the
	 * 60 ms cycle. A 25 ms pass sleeps 35 ms. A 95 ms pass logs a warning, since anything over 80
	 * ms does, and then sleeps only 1 ms. Any Throwable from the update is logged and the loop
	 * continues. Nothing in this class clears running, so the loop lasts until the process exits.
	 */
	public void run() {
		CommonUtil.addMainThread();
		while (running) {
			Time.update();
			long t1 = System.currentTimeMillis();
			try {
				if (started) {
					updater.update();
				}
			} catch (Throwable e1) {
				log.error(e1.toString(), e1);
			}
			long diff = System.currentTimeMillis() - t1;
			if (diff > 80)
				log.warn("Cycle too long:" + diff);
			if (diff < CYCLE_TIME)
				try {
					Thread.sleep((CYCLE_TIME - diff));
				} catch (java.lang.InterruptedException e) {
					log.error(e.toString(), e);
				}
			else {
				try {
					Thread.sleep(1);
				} catch (java.lang.InterruptedException e) {
					log.error(e.toString(), e);
				}
			}
		}
	}

	@Override
	public Thread getMainThread() {
		return this.mainThread;
	}

	@Override
	public String getPartition() {
		return ConfigData.PARTITION;
	}

	@Override
	public IAccountNotifyHandler getAccountNotifyHandler() {
		return accountHandler;
	}

	@Override
	public String getGameCode() {
		return ConfigData.GAMECODE;
	}

	@Override
	public DefaultThreadPool getThreadPool() {
		return this.threadPool;
	}

	@Override
	public ServiceContainer getServiceContainer() {
		return CqServiceContainer.getDefault();
	}

	/**
	 * Asks billing for the account balance in this server's partition and divides the first
	 * returned value by 100, so 12345 gives "123". If billing fails, the exception's message is
	 * returned in place of a number.
	 */
	protected static String getImoneyNoLogin(int accountID) {
		try {
			String[] ret = BillingAPI.billingCall("get_balance", new String[] { "id", String.valueOf(accountID),
					"partition", CqServer.instance.getPartition() }, false);
			return String.valueOf(Long.parseLong(ret[0]) / 100L);
		} catch (PartnerException e) {
			return e.getMessage();
		}
	}
}
