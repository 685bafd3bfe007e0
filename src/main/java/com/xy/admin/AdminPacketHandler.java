/*
 * Serves the game server's admin (GM) connection. The constructor registers a fixed opcode list
 * with HandlerDispatchManager, and handle routes each incoming packet by opcode to one command
 * method. A session has no client until the login opcode 6001 succeeds and attaches an Admin, and
 * until then every other packet is dropped. Each command reads its fields from the packet in a
 * fixed order and acts on a service taken from ServiceContainer. Most commands answer with a reply
 * packet that echoes the request's serial, or with an ErrorPacketSender message naming the request
 * opcode. Four commands (player info, forbid, account binding and who) are handed to the shared
 * executor as task objects instead of running on the calling thread.
 */
package com.xy.admin;

import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.mail.MailAttachment;
import com.xy.notice.Notice;
import com.xy.service.MailService;
import com.xy.service.NoticeService;
import com.xy.service.PlayerService;
import com.xy.util.Const;
import com.xy.world.player.Player;

import gnu.trove.procedure.TObjectProcedure;

import java.io.File;
import java.io.FileInputStream;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jif.activity.Activity;
import jif.activity.ActivitySchedule;
import jif.activity.ActivityService;
import jif.data.DefaultVersionService;
import jif.data.VersionService;
import jif.jedis.JedisDAO;
import jif.net.ClientSession;
import jif.net.Packet;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;
import jif.packethandler.ErrorPacketSender;
import jif.packethandler.HandlerDispatchManager;
import jif.service.ServiceContainer;
import jif.util.hotfix.HotSwap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminPacketHandler implements PacketHandler {
    private static final Logger log = LoggerFactory.getLogger(AdminPacketHandler.class);
    
    /**
     * Pool used by the four asynchronous admin commands: five core threads, up to ten, idle extras
     * kept for 60 seconds. Because the LinkedBlockingQueue is unbounded, ThreadPoolExecutor queues
     * new tasks once the five core threads are busy rather than starting more threads.
     */
    public ExecutorService executor = new ThreadPoolExecutor(5,10,60,TimeUnit.SECONDS,new LinkedBlockingQueue());
    /**
     * The constructor registers exactly this list, so only these opcodes reach handle; an opcode
     * must appear here before a case for it in handle can ever run.
     */
    protected int[] opcodes = new int[] { 4605, 6001, 6003, 6005, 6007, 6009, 6011, 6013, 6015, 6016, 6026, 6028, 838, 6030, -99, 6032, 6034, 6036, 6038, 6040, 6042, 6046, 6048, 3048, 3050, 3052, 3054, 6050, 6052, 6054, 6056, 6058, 6059, 6060, 6062, 6063 };
    /**
     * Shared by every admin login: adminLogin compares the submitted password with this value and
     * ignores the account name for this check.
     */
    public static String gmPassword="<gm-password>";
	JedisDAO dao = new JedisDAO();

    /**
     * Registering in the constructor means that creating the handler is what connects it to the
     * "admin_dispatch" route; handle is not called before this.
     */
    public AdminPacketHandler() {
        HandlerDispatchManager.register("admin_dispatch", opcodes, this);
    }

    /**
     * Invalidates the Admin attached to the session, if any. It is reached from the dispatcher and
     * also from handle's -99 case, so a session that never logged in (no client) is simply
     * ignored.
     */
    public void disconnected(IPacket packet, ClientSession session) {
        Admin admin = (Admin) session.getClient();
        if (admin != null) {
            admin.invalid();
        }
    }

    /**
     * Gate first: while the session has no client, only 6001 (login) passes and anything else
     * returns silently. For example, 6003 sent before login is dropped without a reply. After
     * login, every registered opcode is switched to its method, and an opcode without a case does
     * nothing.
     */
    public void handle(IPacket packet, ClientSession session) throws Exception {
        if (session.getClient() == null && packet.getOpCode() != 6001) {
            return;
        }
        switch (packet.getOpCode()) {
            case -99: {
                disconnected(packet, session);
                break;
            }
            case 838: {
                reload(packet, session);
                break;
            }
            case 4605: {
                // Ends the JVM with status 0, so the break below is never reached and no reply is
                // sent.
                System.exit(0);
                break;
            }
            case 6001: {
                adminLogin(packet, session);
                break;
            }
            case 6003: {
                adminWho(packet, session);
                break;
            }
            case 6005: {
                adminPlayerInfo(packet, session);
                break;
            }
            case 6007: {
                adminAccountInfo(packet, session);
                break;
            }
            case 6009: {
                adminForbid(packet, session);
                break;
            }
            case 6011: {
                chatForbid(packet, session);
                break;
            }
            case 6013: {
                joinChatChannel(packet, session);
                break;
            }
            case 6015: {
                chat(packet, session);
                break;
            }
            case 6016: {
                kick(packet, session);
                break;
            }
            case 6026: {
                exec(packet, session);
                break;
            }
            case 6028: {
                expRatio(packet, session);
                break;
            }
            case 6030: {
                accountBindingStatus(packet, session);
                break;
            }
            case 6032: {
                listActivity(packet, session);
                break;
            }
            case 6034: {
                activityDetail(packet, session);
                break;
            }
            case 6036: {
                newActivity(packet, session);
                break;
            }
            case 6038: {
                enableActivity(packet, session);
                break;
            }
            case 6040: {
                deleteActivity(packet, session);
                break;
            }
            case 6042: {
                modifyActivity(packet, session);
                break;
            }
            case 6046: {
                hotswap(packet, session);
                break;
            }
            case 6048: {
                sendMail(packet, session);
                break;
            }
            case 3048: {
                addNotice(packet, session);
                break;
            }
            case 3050: {
                deleteNotice(packet, session);
                break;
            }
            case 3052: {
                saveNotice(packet, session);
                break;
            }
            case 3054: {
                listNotice(packet, session);
                break;
            }
            case 6054: {
				clearRedisData(packet, session);
                break;
            }
            case 6056: {
				deletePlayer(packet, session);
                break;
            }
            case 6058: {
				changeIsland(packet, session,true);
                break;
            }
            case 6059: {
				changeIsland(packet, session,false);
                break;
            }
            case 6060: {
				addFakecharge(packet,session);
                break;
            }
            case 6062: {
            	clearActor(packet, session);
            	break;
            }
            case 6063: {
                avalidMonthlyCard(packet,session);
                break;
            }
            
        }
    }


	/**
	 * Reads the serial and the account id in wire order and answers with packet 6064 carrying only
	 * the serial; the account id has no further effect here.
	 */
	public void avalidMonthlyCard(IPacket pk, ClientSession session) {
		Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        
        int serial = pk.getInt();
        int accId = pk.getInt();
        
		Packet pt=new Packet((short) 6064);
		pt.putInt(serial);
		admin.send(pt);
    }


	public void clearActor(IPacket packet, ClientSession session) {
		Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        int serial=packet.getInt();
        int accountId=packet.getInt();
        String desc=packet.getString();
        ServiceContainer sc = ServiceContainer.getDefault();
        PlayerService playerService = sc.get(PlayerService.class);
        
        
	}


	/**
	 * Resolves the character for the given account id. If none exists, it sends a 6060 error and
	 * stops. Otherwise it logs the account and value, then confirms with 6061 and the serial.
	 */
	public void addFakecharge(IPacket packet,ClientSession session){
		Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
		int serial=packet.getInt();
		int accId=packet.getInt();
		int value=packet.getInt();
		ServiceContainer sc = ServiceContainer.getDefault();
        PlayerService playerService = sc.get(PlayerService.class);
        Player player = playerService.findPlayer(accId);
        if (player == null) {
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6060, "此账号下没有角色");
            return;
        }
		log.info("[ADD_FCPOINT]ACCID["+accId+"]VALUE["+value+"]");
		Packet pt=new Packet((short) 6061);
		pt.putInt(serial);
		admin.send(pt);
	}
	
	
	/**
	 * Looks up the character of the account id. A missing character gets a 6056 error. Otherwise
	 * the reply 6057 carries the serial and that character's name.
	 */
	public void deletePlayer(IPacket packet, ClientSession session) {
		Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        int serial=packet.getInt();
        int accountId=packet.getInt();
        ServiceContainer sc = ServiceContainer.getDefault();
        PlayerService playerService = sc.get(PlayerService.class);
        Player player = playerService.findPlayer(accountId);
        if (player == null) {
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6056, "此账号下没有角色");
            return;
        }
        Packet pt=new Packet((short) 6057);
		pt.putInt(serial);
		pt.putString(player.getName());
		admin.send(pt);
	}
	
	// 可由GM开关的岛屿
	public static int islands[]=new int[]{26, 15, 30, 27, 34, 21, 22, 29};
	
	/**
	 * Linear scan of islands. For example, an index of 26 returns true on the first element, while
	 * an index absent from the array scans all eight entries and returns false.
	 */
	public boolean canCtrlIsland(int index){
		for(int i=0;i<islands.length;i++){
			if(islands[i]==index){
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * The open flag comes from the opcode: handle passes true for 6058 and false for 6059. The
	 * serial is read and discarded so that the island index is taken from the right position. It
	 * logs the attempt and, when the index is not in islands, a second line; no packet is sent
	 * back.
	 */
	public void changeIsland(IPacket packet, ClientSession session,boolean open) {
		Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        packet.getInt();
        int index=packet.getInt();
        
        log.info("ISLANDCHANGED["+"INDEX]"+index+"]OPEN["+open+"]TRY");
        if(!canCtrlIsland(index)){
        	log.info("ISLANDCHANGED NOT FOUND");
        }
	}


	public void clearRedisData(IPacket packet, ClientSession session) {
		Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
	}


	/**
	 * Reply 3051 is sent only when NoticeService reports the delete succeeded; the notice list is
	 * saved to storage before replying. When the delete fails, the admin gets neither a reply nor
	 * an error.
	 */
	public void deleteNotice(IPacket packet, ClientSession session) {
        Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        
        int serial=packet.getInt();
        int id=packet.getInt();
        if(ServiceContainer.getDefault().get(NoticeService.class).deleteNotice(id)){
			ServiceContainer.getDefault().get(NoticeService.class).saveNotices();
            Packet pt=new Packet((short) 3051);
            pt.putInt(serial);
            session.send(pt);
        }
    }
    
	/**
	 * All seven fields are read before the lookup, so the whole packet is consumed even when the
	 * id is unknown. An unknown id produces no reply at all.
	 */
	public void saveNotice(IPacket packet, ClientSession session) {
        Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        int serial=packet.getInt();
        int id=packet.getInt();
        String outerTitle=packet.getString();
        String innerTitle=packet.getString();
        String content=packet.getString();
        String startTime=packet.getString();
        String endTime=packet.getString();

        Notice notice=ServiceContainer.getDefault().get(NoticeService.class).getNotice(id);
        if(notice!=null){
            // A fresh SimpleDateFormat per call, because instances of that class are not
            // thread-safe. Times must match "yyyy-MM-dd HH:mm:ss" and are read in the JVM's
            // default time zone.
            java.text.SimpleDateFormat format=new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long start;
            long end;
            try {
                // Both times are parsed before any field changes. A bad start or end time
                // therefore sends the 3052 error and leaves the stored notice exactly as it was.
                start=format.parse(startTime).getTime();
                end=format.parse(endTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                ErrorPacketSender.sendAdminErrorMessage(session, serial, 3052, "时间格式错误！");
                return;
            }
            notice.title1=outerTitle;
            notice.title2=innerTitle;
            notice.content=content;
            notice.startTime=start;
            notice.endTime=end;
            // Called only after every text and time field holds its new value and before
            // saveNotices, so what is persisted reflects the edited text.
            notice.resetI18nMap();
            ServiceContainer.getDefault().get(NoticeService.class).saveNotices();
            
            Packet pt=new Packet((short) 3053);
            pt.putInt(serial);
            session.send(pt);
        }
    }
    

	public void listNotice(IPacket packet, ClientSession session) {
        Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        
        // The Calendar and formatter turn each stored millisecond time back into the same
        // "yyyy-MM-dd HH:mm:ss" text that addNotice and saveNotice accept.
        Calendar cal=Calendar.getInstance();
        java.text.SimpleDateFormat format=new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int serial=packet.getInt();
        // Copying into a new list fixes the size written below and the entries iterated
        // afterwards, so the count and the records match.
        List<Notice> list=new ArrayList<Notice>(ServiceContainer.getDefault().get(NoticeService.class).getNotices());
        Packet pt=new Packet((short) 3055);
        pt.putInt(serial);
        // Layout of 3055: serial, a short count, then per notice its id, two titles, content,
        // start and end. For example, two notices give count 2 followed by two records of one int
        // and five strings.
        pt.putShort(list.size());
        for(int i=0;i<list.size();i++){
            Notice notice=list.get(i);
            cal.setTimeInMillis(notice.startTime);
            String startTime=format.format(cal.getTime());
            cal.setTimeInMillis(notice.endTime);
            String endTime=format.format(cal.getTime());
            pt.putInt(notice.id);
            pt.putString(notice.title1);
            pt.putString(notice.title2);
            pt.putString(notice.content);
            pt.putString(startTime);
            pt.putString(endTime);
        }
        session.send(pt);
    }
    

	/**
	 * The notice id comes from the client, not from the service. The reply 3049 is sent only if
	 * NoticeService.addNotice returns true. A false result sends nothing back.
	 */
	public void addNotice(IPacket packet, ClientSession session) {
        Admin admin = (Admin) session.getClient();
        if (admin == null) {
            return;
        }
        java.text.SimpleDateFormat format=new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Notice notice=new Notice();
        int serial=packet.getInt();
        notice.id=packet.getInt();
        notice.title1=packet.getString();
        notice.title2=packet.getString();
        notice.content=packet.getString();
        try {
            // Start is parsed before end. The first unparsable value sends a 3048 error, and the
            // notice is never added.
            notice.startTime=format.parse( packet.getString() ).getTime();
            notice.endTime=format.parse( packet.getString() ).getTime();
            
        } catch (ParseException e) {
            e.printStackTrace();
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 3048, "时间格式错误！");
            return;
        }
        notice.resetI18nMap();

        if(ServiceContainer.getDefault().get(NoticeService.class).addNotice(notice)){
            Packet pt=new Packet((short) 3049);
            pt.putInt(serial);
            session.send(pt);
        }
    }
	
	/**
	 * Fields are read in order: serial, recipients, sender, title, content, attachments, filter. A
	 * filter or attachment string that is empty or a single space counts as absent.
	 */
	public void sendMail(IPacket packet, ClientSession session){
		int serial = packet.getInt();
		String playerIds = packet.getString();						//给哪些玩家
		String sourceName = packet.getString();						//邮件发件人		多语言处理
		String titles = packet.getString();						//邮件标题		多语言处理
		String contents = packet.getString();						//邮件内容 		多语言处理
		String items = packet.getString();						//附件
		String params = packet.getString();							//筛选条件
		HashMap<String,String> paramMap = new HashMap<String,String>();
		if(!" ".equals(params) && !"".equals(params)){
			// Filter entries are "key,value" pairs separated by '#'. For example,
			// "minLevel,10#maxLevel,50" yields {minLevel=10, maxLevel=50}. An entry without a
			// comma throws ArrayIndexOutOfBoundsException out of this method.
			String[] paramArray = params.split("#");
			for(int i= 0 , len = paramArray.length; i<len; i++){
				String[] array2 = paramArray[i].split(",");
				paramMap.put(array2[0], array2[1]);
			}
		}
		
		
		HashMap<String, String> sourceNameMap = new HashMap<String,String>();
		// Text containing '#' is read as alternating language and text, for example
		// "en#Hello#de#Hallo" gives {en=Hello, de=Hallo}. An odd number of parts throws
		// ArrayIndexOutOfBoundsException. Text without '#' is stored under
		// Const.SESSION_LANGUAGE_DEFAULT alone. Titles and contents below follow the same rule.
		if(sourceName.contains("#")){
			String[] array = sourceName.split("#");
			for(int i = 0 , len = array.length; i < len;i+=2){
				sourceNameMap.put(array[i], array[i+1]);
			}
		}else{
			sourceNameMap.put(Const.SESSION_LANGUAGE_DEFAULT, sourceName);
		}
		
		
		HashMap<String, String> titleMap = new HashMap<String,String>();
		if(titles.contains("#")){
			String[] array = titles.split("#");
			for(int i = 0 , len = array.length; i < len;i+=2){
				titleMap.put(array[i], array[i+1]);
			}
		}else{
			titleMap.put(Const.SESSION_LANGUAGE_DEFAULT, titles);
		}
		
		HashMap<String, String> contentMap = new HashMap<String,String>();
		if(contents.contains("#")){
			String[] array = contents.split("#");
			for(int i = 0 , len = array.length; i < len;i+=2){
				contentMap.put(array[i], array[i+1]);
			}
		}else{
			contentMap.put(Const.SESSION_LANGUAGE_DEFAULT, contents);
		}
		
		MailAttachment[] attachs = null;
		if(!" ".equals(items) && !"".equals(items)){
			// Each attachment is "type,id,count", separated by '#'. Entries whose type is 99 are
			// skipped. For example, "1,1001,5#99,0,0" leaves one attachment. The first entry
			// failing isValid aborts the whole request with a 6048 error, so no success reply is
			// sent.
			String[] array = items.split("#");
			List<MailAttachment> list = new ArrayList<MailAttachment>();
			for(int i = 0, len = array.length;i < len;i++){
				String[] array2 = array[i].split(",");
				if(Integer.parseInt(array2[0]) == 99){
					continue;
				}
				MailAttachment attach = new MailAttachment(Integer.parseInt(array2[0]), Integer.parseInt(array2[1]), Integer.parseInt(array2[2]));
				if(!attach.isValid()){
					ErrorPacketSender.sendAdminErrorMessage(session, serial, 6048, "ITEM IS NOT VALID");
					return;
				}
				list.add(attach);
			}
			attachs = new MailAttachment[list.size()];
			attachs = list.toArray(attachs);
		}
		
			MailService mailService = ServiceContainer.getDefault().get(MailService.class);
			PlayerService playerService = ServiceContainer.getDefault().get(PlayerService.class);
			// A recipient string of exactly "1" selects every player currently in
			// ObjectAccessor.players. Anything else is split on '#' into numeric ids, and each is
			// loaded through findPlayer(id, false). Either way, each candidate must pass
			// isCondition.
			if("1".equals(playerIds)){
				Collection<Player> onlines = ObjectAccessor.players.values();
				for(Player player:onlines){
					if(!isCondition(player, paramMap))
						continue;
				}
			}else{
				String[] ids = playerIds.split("#");
				if(ids.length == 0)return ;
				for(int i = 0, len = ids.length; i < len; i++){
					Player player = playerService.findPlayer(Integer.parseInt(ids[i]),false);
					if(player == null || !isCondition(player, paramMap))
						continue;
				}
			}
		// Reached after attachment validation and recipient selection, this reply echoes the
		// serial no matter how many players matched the filter.
		Packet pkt =new Packet((short) 6049);
		pkt.putInt(serial);
		session.send(pkt);
	}

	/**
	 * Trove procedure carrying one mail's filter, localized sender, title, content and attachments
	 * for applying to each player of a collection.
	 */
	class SendMailToPlayersProducedure implements	TObjectProcedure<Player> {
		private HashMap<String, String> paramMap = null;
		private HashMap<String, String> sourceNameMap = null;
		private HashMap<String, String> titleMap = null;
		private HashMap<String, String> contentMap = null;
		private MailAttachment[] attachs = null;
		MailService mailService = ServiceContainer.getDefault().get(MailService.class);
		
		public SendMailToPlayersProducedure(HashMap<String, String> paramMap,
				HashMap<String, String> sourceNameMap,
				HashMap<String, String> titleMap,
				HashMap<String, String> contentMap,
				MailAttachment[] attachs){
			this.paramMap = paramMap;
			this.sourceNameMap = sourceNameMap;
			this.titleMap = titleMap;
			this.contentMap =contentMap;
			this.attachs = attachs;
		}

		/**
		 * Returns true in both branches. Under Trove's convention, where false stops iteration, a
		 * forEach using this procedure therefore visits every player.
		 */
		public boolean execute(Player target) {
			if(!isCondition(target, paramMap))
				return true;

			return true;
		}
	}
	
	/**
	 * A null player never matches. Both level bounds are inclusive and optional. With minLevel 10
	 * and maxLevel 50, level 9 fails, 10 and 50 pass, and 51 fails. A non-numeric bound throws
	 * NumberFormatException.
	 */
	private boolean isCondition(Player player,HashMap<String,String> conditionMap){
		if(player == null){
			return false;
		}
		if(conditionMap.containsKey("minLevel")){
			int minLevel = Integer.parseInt(conditionMap.get("minLevel"));
			if(player.getLevel() < minLevel){
				return false;
			}
		}
		if(conditionMap.containsKey("maxLevel")){
			int maxLevel = Integer.parseInt(conditionMap.get("maxLevel"));
			if(player.getLevel() > maxLevel){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a one-element attachment array for types 0, 1 and 2. Any other type, for example 3 or
	 * -1, returns null.
	 */
	MailAttachment[] buildAttach(int type,int itemId,int count){
		if(type >= 0 && type < 3)
			return new MailAttachment[]{new MailAttachment(type,itemId,count)};
		return null;
	}
	

    /**
     * The packet carries a fully qualified class name. The patch file is looked up by simple name
     * under ./hotfix relative to the working directory, so "com.xy.admin.Admin" maps to
     * ./hotfix/Admin.class. Classes with equal simple names in different packages share one file
     * path.
     */
    public void hotswap(IPacket packet, ClientSession session) {
        int serial = packet.getInt();
        String name = packet.getString();
        if (session != null) {            
            int index=name.lastIndexOf('.');
            String simpleName=null;
            if(index!=-1){
                simpleName=name.substring(index+1);
            }else{
                simpleName=name;
            }
            File file = new File("./hotfix/" + simpleName + ".class");
            if (!file.exists()) {
                ErrorPacketSender.sendAdminErrorMessage(session, serial, 6046, "补丁文件不存在！");
            } else {
                // Redefinition needs the Instrumentation held in HotSwap.inst. When it is null,
                // the admin gets a 6046 error and no file is read.
                Instrumentation inst=HotSwap.inst;
                if (inst == null) {
                    ErrorPacketSender.sendAdminErrorMessage(session, serial, 6046, "Instrumentation没有初始化！");
                } else {
                    try {
                        FileInputStream is=new FileInputStream(file);
                        byte[] data=new byte[(int)file.length()];
                        try {
                            is.read(data);
                        } finally {
                            is.close();
                        }
                        // Class.forName resolves the currently loaded class by its full name, and
                        // redefineClasses replaces its bytecode with the file's bytes. Any
                        // failure, whether class not found, I/O or a rejected redefinition, is
                        // reported through a 6046 error carrying the exception's text.
                        ClassDefinition def = new ClassDefinition(Class.forName(name), data);
                        inst.redefineClasses(def);
        
                        log.info("[HOTFIX]CLASS[" + simpleName + "]");
                        Packet pt=new Packet((short) 6047);
                        pt.putInt(serial);
                        session.send(pt);
                    } catch (Exception e) {
                        ErrorPacketSender.sendAdminErrorMessage(session, serial, 6046, e.toString());
                        return ;
                    }
                }
            }
        }
     
    }
    
    /**
     * Activities are addressed by name here. An unknown name yields a 6040 error. Otherwise the
     * activity is removed, the reply 6041 carries its name, and the deletion is logged.
     */
    protected void deleteActivity(IPacket packet, ClientSession session) {
        ActivityService service = ServiceContainer.getDefault().get(ActivityService.class);
        int serial = packet.getInt();
        String name = packet.getString();
        Activity act = service.getActivityByName(name);
        if (act == null) {
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6040, "找不到指定活动！");
        } else {
            service.removeActivity(act);
            Packet pt = new Packet((short) 6041);
            pt.putInt(serial);
            pt.putString(act.getName());
            session.send(pt);
            log.info("[DELETEACTIVITY]NAME[" + name + "]");
        }
    }
    
    /**
     * Title and description are set on the activity before the schedule is parsed. A schedule that
     * fails to parse returns a 6042 error with the exception text, and saveActivity is not called.
     */
    protected void modifyActivity(IPacket packet, ClientSession session) {
        ActivityService service = ServiceContainer.getDefault().get(ActivityService.class);
        int serial = packet.getInt();
        String name = packet.getString();
        String title = packet.getString();
        String description = packet.getString();
        String schedule = packet.getString();
        // The visible flag is a single byte, and only the value 1 counts as true.
        boolean visible = packet.getByte() == 1;
        Activity act = service.getActivityByName(name);
        if (act == null) {
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6042, "找不到指定活动！");
        } else {
            act.setTitle(title);
            act.setDescription(description);
            ActivitySchedule sch = new ActivitySchedule();
            try {
                sch.parse(schedule);
            } catch (Exception e) {
                ErrorPacketSender.sendAdminErrorMessage(session, serial, 6042, "活动时间错误：" + e);
                return;
            }
            act.setSchedule(sch);
            act.setVisible(visible);
            service.saveActivity(act);
            Packet pt = new Packet((short) 6043);
            pt.putInt(serial);
            pt.putString(act.getName());
            session.send(pt);
        }
    }
    
    /**
     * The reply 6039 carries the enabled flag read back from the activity after saving, not the
     * value the admin sent.
     */
    protected void enableActivity(IPacket packet, ClientSession session) {
        ActivityService service = ServiceContainer.getDefault().get(ActivityService.class);
        int serial = packet.getInt();
        String name = packet.getString();
        boolean enabled = packet.getByte() == 1;
        Activity act = service.getActivityByName(name);
        if (act == null) {
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6038, "找不到指定活动！");
        } else {
            act.setEnabled(enabled);
            service.saveActivity(act);
            Packet pt = new Packet((short) 6039);
            pt.putInt(serial);
            pt.putString(act.getName());
            pt.put(act.isEnabled() ? 1 : 0);
            session.send(pt);
        }
    }
    
    /**
     * Name clashes, schedule parse errors and an implementation class for which getImpl returns
     * null all become exceptions. Each one ends in a single 6036 error whose text includes the
     * exception. New activities are always created disabled and need a separate 6038 request to
     * enable them.
     */
    protected void newActivity(IPacket packet, ClientSession session) {
        ActivityService service = ServiceContainer.getDefault().get(ActivityService.class);
        int serial = packet.getInt();
        String name = packet.getString();
        String title = packet.getString();
        String desc = packet.getString();
        String schedule = packet.getString();
        String implClass = packet.getString();
        String configData = packet.getString();
        boolean visible = packet.get() == 1;
        try {
            if (service.getActivityByName(name) != null) {
                throw new Exception("已存在同名活动！");
            }
            Activity act = Activity.createInstance();
            act.setName(name);
            act.setTitle(title);
            act.setDescription(desc);
            ActivitySchedule sch = new ActivitySchedule();
            sch.parse(schedule);
            act.setSchedule(sch);
            act.setImplClass(implClass);
            act.setConfigData(configData);
            act.setEnabled(false);
            act.setVisible(visible);
            if (act.getImpl() == null) {
                throw new Exception("错误的活动实现类！");
            }
            service.addActivity(act);
            Packet pt = new Packet((short) 6037);
            pt.putInt(serial);
            pt.putString(act.getName());
            session.send(pt);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6036, MessageFormat.format("创建活动失败！{0}", e));
        }
    }
    
    /**
     * Looks the activity up by numeric id, unlike the name-based commands. The reply 6035
     * serializes the schedule with toString and appends three flag bytes, in this order: enabled,
     * visible, active.
     */
    protected void activityDetail(IPacket packet, ClientSession session) {
        ActivityService service = ServiceContainer.getDefault().get(ActivityService.class);
        int serial = packet.getInt();
        int id = packet.getInt();
        Activity act = service.getActivityByID(id);
        if (act == null) {
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6034, "找不到指定活动！");
        } else {
            Packet pt = new Packet((short) 6035);
            pt.putInt(serial);
            pt.putInt(act.getId());
            pt.putString(act.getName());
            pt.putString(act.getTitle());
            pt.putString(act.getDescription());
            pt.putString(act.getSchedule().toString());
            pt.putString(act.getImplClass());
            pt.putString(act.getConfigData());
            pt.put(act.isEnabled() ? 1 : 0);
            pt.put(act.isVisible() ? 1 : 0);
            pt.put(act.isActive() ? 1 : 0);
            session.send(pt);
        }
    }
    
    /**
     * Reply 6033 holds the serial, a short count, then for each activity its id, name, title and
     * two flag bytes (enabled, active).
     */
    protected void listActivity(IPacket packet, ClientSession session) {
        ActivityService service = ServiceContainer.getDefault().get(ActivityService.class);
        int serial = packet.getInt();
        Activity[] acts = service.getActivities();
        Packet pt = new Packet((short) 6033);
        pt.putInt(serial);
        pt.putShort(acts.length);
        for (int i = 0; i < acts.length; i++) {
            pt.putInt(acts[i].getId());
            pt.putString(acts[i].getName());
            pt.putString(acts[i].getTitle());
            pt.put(acts[i].isEnabled() ? 1 : 0);
            pt.put(acts[i].isActive() ? 1 : 0);
        }
        session.send(pt);
    }
    
    /**
     * Reads nothing from the packet; the whole packet and the session go to an
     * AdminAccountBindCall on the executor, which runs it on a pool thread.
     */
    protected void accountBindingStatus(IPacket packet, ClientSession session) {
        executor.execute(new AdminAccountBindCall(session,packet));
    }
    
    /**
     * "version" reloads the DefaultVersionService, replies 839 on success and returns at once.
     * "gmacc" reloads the GM accounts without any success reply. That type and any other then
     * continue to the DataService lookup. Each failure, including a ClassCastException when
     * VersionService is another implementation, sends a 838 error.
     */
    protected void reload(IPacket packet, ClientSession session) {
        int serial = packet.getInt();
        String type = packet.getString();
        if ("version".equals(type)) {
            try {
                ((DefaultVersionService) ServiceContainer.getDefault().get(VersionService.class)).reload();
                Packet pt = new Packet((short) 839);
                pt.putInt(serial);
                pt.putString("Reload Success!");
                session.send(pt);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorPacketSender.sendAdminErrorMessage(session, serial, 838, "重载失败！");
            }
            return;
        }else if("gmacc".equals(type)){
            try {
            	PlayerService.loadGmAcc();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorPacketSender.sendAdminErrorMessage(session, serial, 838, "重载失败！");
            }
        }
        try {
            DataService service = ServiceContainer.getDefault().get(DataService.class);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 838, "重载失败！");
        }
    }
    
    protected void expRatio(IPacket packet, ClientSession session) {
        // The packet is never read, so the error uses serial -1 instead of the request's serial.
        ErrorPacketSender.sendAdminErrorMessage(session, -1, 6028, "没有实现，暂无此需求！");
    }
    
    /**
     * The named class needs a public no-argument constructor and must implement Runnable. Its run
     * method executes synchronously on the handler's thread, and reply 6027 is sent only after it
     * returns. Any exception, including a failed cast, sends a 6026 error with the exception
     * message.
     */
    protected void exec(IPacket packet, ClientSession session) {
        int serial = packet.getInt();
        String className = packet.getString();
        try {
            Class clazz=Class.forName(className);
            Runnable r=(Runnable)clazz.newInstance();
            r.run();
            
            Packet pt = new Packet((short) 6027);
            pt.putInt(serial);
            session.send(pt);
            log.info("[LOADPATCH]CLASS[" + className + "]");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6026, e.getMessage());
        }
    }
    
    protected void kick(IPacket packet, ClientSession session) {
        packet.getInt();
        int playerId = packet.getInt();
        long time = packet.getLong();
        boolean kick = true;
        if (time == 0) {
            kick = false;
        }
    }
    
    protected void joinChatChannel(IPacket packet, ClientSession session) {
        // Like expRatio, it answers with serial -1 without reading the request.
        ErrorPacketSender.sendAdminErrorMessage(session, -1, 6013, "没有实现，暂时没有明确需求！");
    }
    
    /**
     * Logs the channel, target id and both strings, then replies 820 through the Admin. handle's
     * gate guarantees that session.getClient() is non-null here.
     */
    protected void chat(IPacket packet, ClientSession session) {
        int serial = packet.getInt();
        int channel = packet.getInt();
        int destId = packet.getInt();
        String nativeString = packet.getString();
        String content = packet.getString();
        log.info("[ADMIN_CHAT]CHANNEL[" + channel + "]DESTID[" + destId + "]NATIVE[" + nativeString + "]CONTENT[" + content + "]");
        HashMap<String,String> map = null;
        Packet pt=new Packet((short) 820);
        pt.putInt(serial);
        Admin admin=(Admin)session.getClient();
        admin.send(pt);
    }
    
    protected void chatForbid(IPacket packet, ClientSession session) {
        ErrorPacketSender.sendAdminErrorMessage(session, -1, 6011, "没有实现，并没有什么意义！");
    }
    
    protected void adminForbid(IPacket packet, ClientSession session) {
    	// Hands the session and the unread packet to an AdminAccountStatusCall on the executor.
    	executor.execute(new AdminAccountStatusCall(session,packet));
    }
    
    /**
     * Looks up the character by account id; a missing one yields a 6007 error. Reply 6008 carries
     * the account id, the instance id, the character name, and the account name, or "unknow" when
     * the player has no account. A final constant "unknow" string follows.
     */
    protected void adminAccountInfo(IPacket packet, ClientSession session) {
        int serial = packet.getInt();
        int accId = packet.getInt();
        ServiceContainer sc = ServiceContainer.getDefault();
        PlayerService playerService = sc.get(PlayerService.class);
        Player player = playerService.findPlayer(accId);
        if (player == null) {
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6007, "没有指定角色！");
            return;
        }
        Packet pkt = new Packet((short) 6008);
        pkt.putInt(serial);
        pkt.putInt(accId);
        pkt.putInt(player.getInstanceId());
        pkt.putString(player.getName());
        pkt.putString(player.getAccount() != null ? player.getAccount().getName() : "unknow");
        pkt.putString("unknow");
        session.send(pkt);
    }
    
    protected void adminPlayerInfo(IPacket packet, ClientSession session) {
    	// Runs asynchronously on the executor, so its reply can arrive after replies to later
    	// requests on the same session.
    	executor.execute(new AdminPlayerInfoCall(session,packet));
    }
    
    protected void adminWho(IPacket packet, ClientSession session) {
    	// Delegates to AdminWhoCall on the executor; the packet is read there, not here.
    	executor.execute(new AdminWhoCall(session,packet));
    }
    
    /*
     * 登录GM服务器
     */
    private void adminLogin(IPacket packet, ClientSession session) {
        // Reached either before login, the only opcode handle lets through then, or after login,
        // in which case the else branch reports a duplicate login.
        int serial = packet.getInt();
        String name = packet.getString();
        String password = packet.getString();
        //判断是否登录过
        if (session.getClient() == null) {
            // Only the password is checked against gmPassword. Any name is accepted once the
            // password matches.
            if (!password.equals(gmPassword)) {
                ErrorPacketSender.sendAdminErrorMessage(session, serial, 6001, "账号密码不对！");
                return;
            }
            AdminService service = ServiceContainer.getDefault().get(AdminService.class);
            // An existing Admin with the same name that still has a session is invalidated and its
            // session closed, so each name holds at most one live login.
            Admin oldAdmin = service.getAdmin(name);
            if(oldAdmin!=null && oldAdmin.session!=null) {
                oldAdmin.invalid();
                oldAdmin.session.close();
            }
            try {
                // The Admin is added to AdminService before being attached to the session. The
                // 6002 reply goes through the new Admin, and a constructor failure sends a 6001
                // error instead.
                Admin admin = new Admin(name, password);
                service.addAdmin(admin);
                session.setClient(admin);
                Packet pt = new Packet((short) 6002);
                pt.putInt(serial);
                admin.send(pt);
                log.info("[ADMINLOGIN]NAME[" + name + "]");
            } catch (Exception e) {
                ErrorPacketSender.sendAdminErrorMessage(session, serial, 6001, "没有可登录ID！");
            }
        } else {
            // 重复登录
            ErrorPacketSender.sendAdminErrorMessage(session, serial, 6001, "已经登录！");
        }
    }
    
}
