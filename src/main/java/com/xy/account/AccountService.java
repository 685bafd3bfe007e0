/*
 * Connects game-server client sessions to a remote account service through an AccountClient.
 * startup reads the "account" configuration and builds the client, and update drives it on each
 * updater tick. Event types 2 and 6 keep two concurrent maps in step, both keyed by account id:
 * one holds each session's Account identity and the other holds the session itself. The request
 * methods (login, register, buy and others) fill a protocol request, pass it to the client and
 * wait on an AccountRequest for the reply. The packet handlers move that waiting work onto the
 * server thread pool and answer the session with a packet or an error.
 */
package com.xy.account;

import com.xy.D;
import com.xy.I18nUtil;
import com.xy.Platform;
import com.xy.account.auto.AccountChangenameClient;
import com.xy.account.auto.AccountChangenameServer;
import com.xy.account.auto.AccountLoginClient;
import com.xy.account.auto.AccountLoginServer;
import com.xy.account.auto.AccountRegClient;
import com.xy.account.auto.AccountRegServer;
import com.xy.account.auto.ChangePasswordClient;
import com.xy.account.auto.ChangePasswordServer;
import com.xy.account.protocol.AccountLogin;
import com.xy.account.protocol.AccountLoginResult;
import com.xy.account.protocol.AccountLogout;
import com.xy.account.protocol.AccountRegister;
import com.xy.account.protocol.AccountRegisterResult;
import com.xy.account.protocol.AccountRename;
import com.xy.account.protocol.AddBalance;
import com.xy.account.protocol.AddBalanceResult;
import com.xy.account.protocol.Buy;
import com.xy.account.protocol.BuyResult;
import com.xy.account.protocol.ChangeAccountStatus;
import com.xy.account.protocol.ModifyPassword;
import com.xy.assist.AbstractServer;
import com.xy.billing.partner.AccountSystem;
import com.xy.log.SLog;
import com.xy.net.CqPacket;
import com.xy.net.tcp.Identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jif.conf.ConfigData;
import jif.data.Version;
import jif.data.VersionService;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.net.Packet;
import jif.packethandler.ErrorPacketSender;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.updater.Updatable;
import jif.util.ClientInfoUtil;
import jif.util.StringUtil;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户服务对象
 */
@OPHandler
public class AccountService implements Service, EventListener, Updatable {
	private static final Logger log = LoggerFactory
			.getLogger(AccountService.class);

	/**
	 * Must be set through setServer before startup, because startup reads the account notify
	 * handler from it and every request method asks it for the main thread.
	 */
	protected AbstractServer server;
	protected AccountClient client;

	/**
	 * Maps account id to the Account identity of the session last registered for that id; it is
	 * written only together with sessions.
	 */
	protected Map<Integer, Account> accounts = new ConcurrentHashMap<Integer, Account>();
	/**
	 * Maps account id to the session registered for it; a second registration for the same id
	 * replaces both entries.
	 */
	protected Map<Integer, ClientSession> sessions = new ConcurrentHashMap<Integer, ClientSession>();

	public void setServer(AbstractServer server) {
		this.server = server;
	}

	public AccountClient getClient() {
		return client;
	}

	/**
	 * The listener and the sync updatable are registered before the client is built; the address,
	 * port, name and password are then read relative to the "account" node.
	 */
	@Override
	public void startup() throws Exception {
		// 注册事件监听
		EventManager.getDefault().registerListener(this);
		// 注册定时刷新
		Platform.getUpdater().addSyncUpdatable(this);

		SubnodeConfiguration conf = ConfigData.getConfiguration().configurationAt("account");
		String ip = conf.getString("address");
		int port = conf.getInt("port");
		String loginName = conf.getString("name");
		String password = conf.getString("password");

		// 初始化用户客户端对象
		client = new AccountClient(ip, port, loginName, password, server.getAccountNotifyHandler());
	}

	@Override
	public void shutdown() throws Exception {

	}

	/**
	 * Each tick hands control to the client so it can process its traffic; this method always
	 * returns false.
	 */
	@Override
	public boolean update() {
		client.update();
		return false;
	}

	/**
	 * Only these two event types reach handleEvent, and both carry the session in param1.
	 */
	@Override
	public int[] getEventTypes() {
		return new int[] { 2, 6 };
	}

	@Override
	public void handleEvent(Event event) {
		// Type 2 drops the session's entries and type 6 adds them; any other type falls through
		// and does nothing.
		switch (event.type) {
		case 2:
			sessionRemoved((ClientSession) event.param1);
			break;
		case 6:
			registerSession((ClientSession) event.param1);
			break;
		}
	}

	/**
	 * A null session is ignored, and so is a session whose identity is not an Account.
	 */
	public void sessionRemoved(ClientSession session) {
		if (session == null)
			return;

		Identity identity = session.getIdentity();
		if (identity != null && identity instanceof Account) {
			Account existing = accounts.get(identity.getId());
			Account sessionAccount = (Account) identity;

			// Entries are removed only when the stored Account has the same key as the closing
			// session's. For example, if account 42 logs in on session A and then on session B
			// with a different key, B's entries replace A's. When A later closes, the keys differ,
			// so B's entries stay.
			if (existing != null
					&& existing.getKey().equals(sessionAccount.getKey())) {
				accounts.remove(identity.getId());
				sessions.remove(identity.getId());
			}
		}
		return;
	}

	/**
	 * Unlike sessionRemoved, this needs a non-null session; identities that are not Accounts,
	 * including null, leave both maps unchanged.
	 */
	public void registerSession(ClientSession session) {
		Identity identity = session.getIdentity();
		if (identity instanceof Account) {
			accounts.put(identity.getId(), (Account) identity);
			sessions.put(identity.getId(), session);
		}
	}

	/**
	 * 获取玩家对应session
	 * */
	public ClientSession getSession(int accountId) {
		// Returns null when no session is registered for the id or when it has already been
		// removed.
		return sessions.get(accountId);
	}

	/**
	 * 获取session总量
	 * */
	public int getSessionCount() {
		return sessions.size();
	}

	/**
	 * 获取玩家账号对象
	 * */
	public Account getAccount(int accountId) {
		return accounts.get(accountId);
	}

	/**
	 * 进行验证登陆,登陆成功后回获得登陆信息,登陆错误的话会返回异常。
	 * 
	 * @param name
	 *            用户名
	 * @param pass
	 *            密码
	 * @return 登陆结果
	 * @throws AccountException
	 *             用户登陆异常
	 */
	public AccountLoginResult login(String name, String pass, String version,
			String clientIP, String model,String channel,String type) throws AccountException {

		// 登录是耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread()) {
			// waitForResult waits for the service's reply, so a call from the main thread is
			// refused with an unchecked exception instead of stalling it.
			throw new IllegalArgumentException();
		}

		// 初始请求
		AccountLogin req = new AccountLogin();
		req.apiVersion = 0;
		req.name = name;
		req.password = pass;
		req.partition = server.getPartition();
		// The service receives the client version and the client IP joined by a slash in one
		// field.
		req.version = version + "/" + clientIP;
		req.model = model;
		req.channel = channel;
		req.type=type;

		// 生成请求结果对象
		AccountRequest<AccountLoginResult> handler = new AccountRequest<AccountLoginResult>();

		// 发送请求
		client.accountLogin(req, handler);

		// 等待结果
		AccountLoginResult result = handler.waitForResult();

		// OK
		return result;
	}

	/**
	 * 进行用户注册,因为注册不会建立Session,所以最好还是在注册成功的情况下能够再登陆一次获取Account对象
	 * 
	 * @param name
	 *            用户名
	 * @param pass
	 *            密码
	 * @return 注册结果
	 * @throws AccountException
	 *             用户注册异常
	 */
	public AccountRegisterResult register(String name, String pass,
			String version, String clientIP, String model) throws AccountException {

		// 注册是耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread())
			throw new IllegalArgumentException();

		// 初始化请求内容
		AccountRegister req = new AccountRegister();
		// Same request shape as quickReg except that the caller's name and password are sent; the
		// result is whatever the service returns for them.
		req.apiVersion = 0;
		req.name = name;
		req.password = pass;
		req.gamecode = server.getGameCode();
		req.version = version + "/" + clientIP;
		req.model = model;

		// 生成等待对象
		AccountRequest<AccountRegisterResult> handler = new AccountRequest<AccountRegisterResult>();
		// 发送请求
		client.accountRegister(req, handler);
		// 等待结果
		AccountRegisterResult result = handler.waitForResult();

		// OK
		return result;
	}

	// 快速注册（不指定用户名和密码）
	public AccountRegisterResult quickReg(String version, String clientIP,
			String model) throws AccountException {
		// 注册是耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread())
			throw new IllegalArgumentException();

		// 初始化请求内容
		AccountRegister req = new AccountRegister();
		req.apiVersion = 0;
		// Empty strings, not null, are sent for the name and the password.
		req.name = "";
		req.password = "";
		req.gamecode = server.getGameCode();
		req.version = version + "/" + clientIP;
		req.model = model;

		// 生成等待对象
		AccountRequest<AccountRegisterResult> handler = new AccountRequest<AccountRegisterResult>();
		// 发送请求
		client.accountRegister(req, handler);
		// 等待结果
		AccountRegisterResult result = handler.waitForResult();

		// OK
		return result;
	}

	/**
	 * 用户购买商品
	 * 
	 * @param accountID
	 *            账户ID
	 * @param key
	 *            账户Key
	 * @param amount
	 *            金额
	 * @param trustOnly
	 *            是否只用绑定点
	 * @param playerID
	 *            玩家ID
	 * @param playerName
	 *            玩家名字
	 * @param playerLevel
	 *            玩家等级
	 * @param itemID
	 *            商品ID
	 * @param itemName
	 *            商品名字
	 * @param itemCount
	 *            商品数量
	 * @param extraInfo
	 *            附加消息
	 * @return 购买结果
	 * @throws AccountException
	 *             购买异常情况
	 */
	public BuyResult buy(int accountID, String key, int amount,
			boolean trustOnly, int playerID, String playerName,
			int playerLevel, int itemID, String itemName, int itemCount,
			String extraInfo) throws AccountException {
		// 购买是耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread())
			throw new IllegalArgumentException();

		// 初始请求内容
		Buy req = new Buy();
		// The amount, item and player fields are passed through unchecked; only the partition
		// comes from the server.
		req.apiVersion = 0;
		req.accountID = accountID;
		req.key = key;
		req.partition = server.getPartition();
		req.amount = amount;
		req.trustOnly = trustOnly;
		req.playerID = playerID;
		req.playerName = playerName;
		req.playerLevel = playerLevel;
		req.itemID = itemID;
		req.itemName = itemName;
		req.itemCount = itemCount;
		req.extraInfo = extraInfo;

		// 等待购买结果
		AccountRequest<BuyResult> handler = new AccountRequest<BuyResult>();

		// 发送请求
		client.buy(req, handler);

		// 等待结果
		BuyResult result = handler.waitForResult();

		// OK
		return result;
	}

	/**
	 * 注销用户登录。
	 * 
	 * @param accountID
	 *            用户ID
	 * @param key
	 *            登陆验证Key
	 */
	public void logout(int accountID, String key) {
		// 注销请求
		AccountLogout req = new AccountLogout();
		// Unlike the other request methods, this one has no main-thread check and no waiting
		// object, so it returns at once and reports no failure to the caller.
		req.apiVersion = 0;
		req.accountID = accountID;
		req.key = key;

		// 发送请求
		client.accountLogout(req);
		return;
	}

	/**
	 * 修改用户的密码
	 * 
	 * @param accountID
	 *            用户ID
	 * @param old
	 *            旧密码
	 * @param newPass
	 *            新密码
	 */
	public void modifyPassword(int accountID, String old, String newPass)
			throws AccountException {

		// 修改密码是耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread())
			throw new IllegalArgumentException();

		// 改密请求
		ModifyPassword req = new ModifyPassword();
		// The reply body is typed as String and thrown away; success means waitForResult returned
		// without throwing AccountException.
		req.apiVersion = 0;
		req.accountID = accountID;
		req.oldPassword = old;
		req.newPassword = newPass;

		// 等待结果
		AccountRequest<String> handler = new AccountRequest<String>();
		// 发送请求
		client.modifyPassword(req, handler);
		// 等待结果返回
		handler.waitForResult();
	}

	/**
	 * 修改用户状态,并附件封停原因。
	 * 
	 * @param accountID
	 *            用户ID
	 * @param status
	 *            新的状态
	 * @param cause
	 *            原因
	 * @throws AccountException
	 *             用户服务异常
	 */
	public void changeStatus(int accountID, int status, String cause)
			throws AccountException {

		// 耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread())
			throw new IllegalArgumentException();

		// 修改状态请求
		ChangeAccountStatus req = new ChangeAccountStatus();
		// As with modifyPassword, only a thrown AccountException signals failure; the reply value
		// is not used.
		req.apiVersion = 0;
		req.accountID = accountID;
		req.status = status;
		req.reason = cause;

		AccountRequest<String> handler = new AccountRequest<String>();

		// 发送请求
		client.changeAccountStatus(req, handler);

		// 等待结果
		handler.waitForResult();
	}

	/**
	 * 为帐号增加余额
	 * 
	 * @param accountID
	 *            帐号ID
	 * @param amount
	 *            添加量
	 * @param reason
	 *            添加原因
	 * @throws AccountException
	 *             添加余额失败时抛出异常
	 */
	public AddBalanceResult addBalance(int accountID, int amount, String reason)
			throws AccountException {
		// 耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread())
			throw new IllegalArgumentException();

		// 加余额请求
		AddBalance req = new AddBalance();
		req.apiVersion = 0;
		req.accountID = accountID;
		req.amount = amount;
		req.partition = server.getPartition();
		req.reason = reason;
		// money is always 0 and currency always "CNY", whatever amount is requested.
		req.money = 0;
		req.currency = "CNY";

		// 等待结果
		AccountRequest<AddBalanceResult> handler = new AccountRequest<AddBalanceResult>();

		// 发送请求
		client.addBalance(req, handler);

		// 等待结果返回
		AddBalanceResult result = handler.waitForResult();
		return result;
	}

	/**
	 * 为帐号重命名
	 * 
	 * @param oldName
	 *            原始帐号
	 * @param newName
	 *            新帐号
	 * @throws AccountException
	 *             重命名失败时抛出异常
	 */
	public void rename(String oldName, String newName) throws AccountException {
		// 耗时操作，不允许主线程调用
		if (Thread.currentThread() == server.getMainThread())
			throw new IllegalArgumentException();

		// 重命名请求
		AccountRename req = new AccountRename();
		// The account is identified by its current name, not by its id.
		req.apiVersion = 0;
		req.oldName = oldName;
		req.newName = newName;

		// 等待结果
		AccountRequest<String> handler = new AccountRequest<String>();

		// 发送请求
		client.accountRename(req, handler);

		// 等待结果返回
		handler.waitForResult();
	}

	/**
	 * Decodes the raw packet and hands it to the overload below, which does the rest.
	 */
	public void accountReg(Packet packet, final ClientSession session) {
		final AccountRegClient req = new AccountRegClient();
		req.readFrom(packet);
		accountReg(req, session);
	}

	// 注册请求监听
	public void accountReg(final AccountRegClient req,
			final ClientSession session) {
		// The work runs on the pool because register waits for its reply and refuses the main
		// thread.
		server.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Normalising first means the log line, the register call and the later auto-login
				// all use the same version and model strings.
				req.version = StringUtil.normalize(req.version);
				req.model = StringUtil.normalize(req.model);

				try {
					log.info(
							"[ACCOUNTREGISTER]NAME[{}]VERSION[{}]MODEL[{}]IP[{}]SESSION[{}]TRY",
							req.name, req.version, req.model,
							session.getClientIP(), session.getId());
					AccountRegisterResult result = register(req.name,
							req.password, req.version, session.getClientIP(),
							req.model);

					AccountRegServer resp = new AccountRegServer();
					resp.serial = req.serial;
					resp.accountID = result.accountID;
					resp.name = result.name;
					resp.password = result.password;

					// The registration reply is sent before the auto-login, so the client receives
					// it first and the login reply afterwards.
					session.send(resp);

					log.info(
							"[ACCOUNTREGISTER]ID[{}]NAME[{}]SESSION[{}]OK",
							result.accountID, result.name, session.getId());

					// 注册成功后自动登录
					AccountLoginClient loginReq = new AccountLoginClient();
					loginReq.serial = 13005;
					// The auto-login uses the requested name and password, not result.name or
					// result.password.
					loginReq.name = req.name;
					loginReq.password = req.password;
					loginReq.model = req.model;
					loginReq.version = req.version;
					loginReq.phone = req.phone;
					loginReq.mac = req.mac;
					loginReq.deviceID = req.deviceID;

					// This runs on the pool thread, so the login call inside passes the
					// main-thread check. That method catches its own AccountException, so the
					// catch below handles only register failures.
					accountLogin(loginReq, session);

				} catch (AccountException e) {
					log.info("[ACCOUNTREGISTER]NAME[{}]SESSION[{}]ERROR[{}]",
							req.name, session.getId(), e.code);
					ErrorPacketSender.sendError(session,
							e.getErrorMessage(session.getLanguage()));
				}
			}
		});

	}

	public void accountReg(CqPacket packet, final ClientSession session) {
		final AccountRegClient req = new AccountRegClient();
		req.readFrom(packet);
		// Both checks run on the calling thread before any work is queued. A phone value must be
		// exactly 11 characters after trimming, so 10 digits are rejected; an email without '@' is
		// rejected.
		if (req.phone == null || req.phone.trim().length() != 11) {
			ErrorPacketSender.sendError(session, D._T("手机号错误"));
			return;
		}
		if (req.email == null || !req.email.contains("@")) {
			ErrorPacketSender.sendError(session, D._T("邮件地址错误"));
			return;
		}
		server.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				req.version = StringUtil.normalize(req.version);
				req.model = StringUtil.normalize(req.model);

				try {
					log.info(
							"[ACCOUNTREGISTER]NAME[{}]VERSION[{}]MODEL[{}]IP[{}]SESSION[{}]TRY",
							req.name, req.version, req.model,
							session.getClientIP(), session.getId());
					AccountRegisterResult result = register(req.name,
							req.password, req.version, session.getClientIP(),
							req.model);

					// Unlike the Packet variant, this replies with a CqPacket holding ret 1 and
					// the new user id and does not log in afterwards.
					CqPacket resp = new CqPacket(packet.getCCode());
					resp.put("ret", 1);
					resp.put("userId", result.accountID);
					session.send(resp);

					log.info(
							"[ACCOUNTREGISTER]ID[{}]NAME[{}]SESSION[{}]OK",
							result.accountID, result.name, session.getId());
				} catch (AccountException e) {
					log.info("[ACCOUNTREGISTER]NAME[{}]SESSION[{}]ERROR[{}]",
							req.name, session.getId(), e.code);
					ErrorPacketSender.sendError(session,
							e.getErrorMessage(session.getLanguage()));
				}
			}
		});

	}

	public void accountLogin(CqPacket packet, final ClientSession session) {
		final AccountLoginClient req = new AccountLoginClient();
		// A session that already has an identity gets ret 1 at once, without contacting the
		// account service.
		if (session.getIdentity() != null) {
			CqPacket okResp = new CqPacket();
			okResp.service = req.getCCode();
			okResp.put("ret", 1);
			session.send(okResp);
			return;
		}
		// The keys read are uname, pwd, version, model, channel and type; uname must be present,
		// because the pool task calls contains on it.
		req.name = packet.getString("uname");
		req.password = packet.getString("pwd");
		req.version = packet.getString("version");
		req.model = packet.getString("model");
		req.channel = packet.getString("channel");
		req.type = packet.getString("type");

		server.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String accName = req.name;
				// A type prefix is added only when the name has no colon and type is longer than
				// one character. For example, name "bob" with type "ab" becomes "ab:bob", while
				// type "a" leaves it as "bob".
				if (!req.name.contains(":") && req.type != null
						&& req.type.length() > 1) {
					accName = req.type + ":" + req.name;
				}
				int accountID = AccountSystem.checkAccountName(accName);
				// Only a positive id from the name check goes on to the full login; anything else
				// gets ret 0, userId -1 and a localised error.
				if (accountID > 0) {
					// Runs on this pool thread; the called method rebuilds the prefixed name from
					// the unchanged req.name.
					accountLogin(req, session);
				} else {
					CqPacket resp = new CqPacket();
					resp.service = packet.getCCode();
					resp.put("ret", 0);
					resp.put("userId", -1);
					resp.put("err", D._T(D.account_0001));
					session.send(resp);
					return;
				}
			}
		});

	}

	/**
	 * Runs synchronously on the caller's thread and must not run on the main thread, because login
	 * would throw an IllegalArgumentException that is not caught here. The checks run in order:
	 * online capacity, a known version, the version status, and then the remote login.
	 */
	public void accountLogin(AccountLoginClient req, ClientSession session) {

		req.version = StringUtil.normalize(req.version);
		req.model = StringUtil.normalize(req.model);
		log.info("[ACCOUNTLOGIN]NAME[{}]VERSION[{}]MODEL[{}]IP[{}]SESSION[{}]TRY",
				req.name, req.version, req.model, session.getClientIP(), session.getId());

		// When the session's online-count check fails, the client gets ret 0 with the server-full
		// message and no request is sent.
		if (!session.checkOnlineCount(0)) {
			I18nUtil.getI18n(session.getLanguage());
			CqPacket resp = new CqPacket();
			resp.service = req.getCCode();
			resp.put("ret", 0);
			resp.put("userId", -1);
			resp.put("err", D._T(D.account_0002));
			session.send(resp);
			log.info("[ACCOUNTLOGIN]NAME[{}]SESSION[{}]ERROR[{}]", req.name,
					session.getId(), "SERVER_FULL");
			return;
		}

		// The parsed array's first three entries are used: index 0 for the version lookup and the
		// Account version, index 1 for the channel and index 2 for the client id.
		String [] versionInfo = ClientInfoUtil.parseVersion(req.version);
		VersionService vSrv = server.getServiceContainer().get(VersionService.class);
		Version v = vSrv.getVersion(versionInfo[0]);
		// An unknown version is answered with a plain error packet, not the ret/err CqPacket used
		// by the other rejections.
		if (v == null) {
			ErrorPacketSender.sendError(session,"无效的客户端版本");
			SLog.error("not found clientVersion req.version="+req.version+",req.model="+req.model);
			return;
		}
		// A known version with status 1 is rejected with the account_0003 message.
		if (v.status == 1 ) {
			I18nUtil.getI18n(session.getLanguage());
			CqPacket resp = new CqPacket();
			resp.service = req.getCCode();
			resp.put("ret", 0);
			resp.put("userId", -1);
			resp.put("err", D._T(D.account_0003));
			session.send(resp);
			log.info("[ACCOUNTLOGIN]NAME[{}]VERSION[{}]SESSION[{}]ERROR[{}]", req.name,
					req.version,session.getId(), "INVALID_VERSION");
			return;
		}
		
		try {
			String accName = req.name;
			if (!req.name.contains(":") && req.type != null
					&& req.type.length() > 1) {
				accName = req.type + ":" + req.name;
			}
			AccountLoginResult result = login(accName, req.password,
					req.version, session.getClientIP(), req.model,req.channel,req.type);
		
			AccountLoginServer resp = new AccountLoginServer();
			resp.serial = req.serial;
			resp.accountID = result.accountID;
			resp.name = result.name;
			resp.password = result.password;
			// The reply's balance is cast to int, which drops any fraction, while the Account
			// keeps the full value from the result.
			resp.balance = (int) result.balance;

			// The key stored here is what sessionRemoved later compares, so each login's key
			// decides which session owns the map entries.
			Account acc = new Account(result.accountID, result.key);
			acc.setName(result.name);
			acc.setPassword(result.password);
			// The login name kept is the unprefixed req.name, even when the service was called
			// with the type-prefixed name.
			acc.setLoginName(req.name);
			acc.setLoginPassword(req.password);

			acc.setBalancePartition(result.balancePartition);
			acc.setBalance(result.balance);
			acc.setbBalance(result.bBalance);

			acc.setLastLoginTime(result.lastLoginTime);
			acc.setVersion(versionInfo[0]);
			acc.setChannel(versionInfo[1]);
			acc.setClientID(versionInfo[2]);
			
			String[] modelInfo = ClientInfoUtil.parseModel(req.model);
			acc.setModel(modelInfo[0]);
			acc.setPhoneModel(modelInfo[1]);

			// Authentication happens only after every Account field is filled in, and before the
			// success reply is sent.
			session.authenticate(acc);

			CqPacket okResp = new CqPacket();
			okResp.service = req.getCCode();
			okResp.put("ret", 1);
			okResp.put("userId", acc.id);
			session.send(okResp);
			
			log.info("[ACCOUNTLOGIN]ID[{}]NAME[{}]SESSION[{}]OK",
					result.accountID, result.name, session.getId());

		} catch (AccountException e) {

			log.info("[ACCOUNTLOGIN]NAME[{}]SESSION[{}]ERROR[{}]", req.name,
					session.getId(), e.code);
			CqPacket resp = new CqPacket();
			resp.service = req.getCCode();
			resp.put("ret", 0);
			resp.put("userId", -1);
			// The error field carries the raw exception code, not a localised message as in the
			// registration handlers.
			resp.put("err", e.code);
			session.send(resp);
		}
	}

	/**
	 * Decoding and the rename both run on the pool thread; a session with no identity gets no
	 * reply at all.
	 */
	public void accountChangeName(Packet packet, final ClientSession session) {
		server.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				AccountChangenameClient req = new AccountChangenameClient();
				req.readFrom(packet);

				Account acc = (Account) session.getIdentity();
				if (acc == null) {
					return;
				}

				try {
					// The rename uses the name cached in the Account from the last login or
					// rename. The local name changes only after the service accepts, so a failure
					// leaves it as it was.
					rename(acc.getName(), req.name);

					// 修改Account对象的名字
					acc.setName(req.name);

					AccountChangenameServer resp = new AccountChangenameServer();
					resp.serial = req.serial;
					resp.name = req.name;

					session.send(resp);
				} catch (AccountException e) {
					ErrorPacketSender.sendError(session,
							e.getErrorMessage(session.getLanguage()));
				}
			}
		});

	}

	/**
	 * Like accountChangeName, this silently ignores a session with no identity and runs on the
	 * pool because modifyPassword waits for its reply.
	 */
	public void changePassword(Packet packet, final ClientSession session) {
		server.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ChangePasswordClient req = new ChangePasswordClient();
				req.readFrom(packet);

				Account acc = (Account) session.getIdentity();
				if (acc == null) {
					return;
				}

				try {
					// The account is identified by its id; after success only the cached password
					// changes, not the login password stored at login.
					modifyPassword(acc.getId(), req.oldPassword,
							req.newPassword);

					// 修改Account对象的密码
					acc.setPassword(req.newPassword);

					ChangePasswordServer resp = new ChangePasswordServer();
					resp.serial = req.serial;
					resp.newPassword = req.newPassword;

					session.send(resp);
				} catch (AccountException e) {
					ErrorPacketSender.sendError(session,
							e.getErrorMessage(session.getLanguage()));
				}
			}
		});

	}
}
