// Stand-in for the account server (the sign-in service the game server connects to): an
// in-process registry of accounts. Every request is answered at once on the caller's thread;
// nothing is pushed to the notify handler. Account ids come from the partner account system,
// so a name keeps its id (and its roles) across restarts, while passwords last one process.
package com.xy.account;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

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
import com.xy.billing.partner.AccountSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountClient {

	private static final Logger log = LoggerFactory.getLogger(AccountClient.class);

	// error codes, as AccountException names them
	private static final int NO_ACCOUNT = 2;
	private static final int NOT_ENOUGH_DIAMOND = 5;
	private static final int WRONG_OLD_PASSWORD = 7;
	private static final int NAME_TAKEN = 101;
	private static final int INVALID_NAME = 102;
	private static final int WRONG_PASSWORD = 201;
	private static final int FROZEN = 205;

	private static class Entry {
		int id;
		String name;
		String password;
		String key;
		int status;
		long lastLoginTime;
	}

	private final Map<String, Entry> byName = new HashMap<String, Entry>();
	private final Map<Integer, Entry> byId = new HashMap<Integer, Entry>();
	private final SecureRandom random = new SecureRandom();
	private int guestCount = 0;

	public AccountClient(String ip, int port, String loginName, String password, IAccountNotifyHandler notifyHandler) {
		log.info("[ACCOUNTCLIENT]stand-in, account server {}:{} not contacted", ip, port);
	}

	/** Would read the account server's answers and pushes; the stand-in answers at once. */
	public void update() {
	}

	public void accountRegister(AccountRegister req, IAccountRequestResultHandler<AccountRegisterResult> handler) {
		Entry e;
		synchronized (this) {
			String name = req.name;
			String password = req.password;
			if (name == null || name.length() == 0) {
				// quick registration: a generated guest name and password
				do {
					name = "guest" + (++guestCount);
				} while (byName.containsKey(name));
				password = String.valueOf(100000 + random.nextInt(900000));
			}
			if (byName.containsKey(name)) {
				handler.onFail(NAME_TAKEN);
				return;
			}
			e = add(name, password == null ? "" : password);
		}
		AccountRegisterResult result = new AccountRegisterResult();
		result.accountID = e.id;
		result.name = e.name;
		result.password = e.password;
		handler.onSucc(result);
	}

	/** Checks the password; a name never seen before is registered with it. */
	public void accountLogin(AccountLogin req, IAccountRequestResultHandler<AccountLoginResult> handler) {
		if (req.name == null || req.name.length() == 0) {
			handler.onFail(INVALID_NAME);
			return;
		}
		String password = req.password == null ? "" : req.password;
		AccountLoginResult result = new AccountLoginResult();
		synchronized (this) {
			Entry e = byName.get(req.name);
			if (e == null) {
				e = add(req.name, password);
			} else if (!e.password.equals(password)) {
				handler.onFail(WRONG_PASSWORD);
				return;
			}
			if (e.status != 0) {
				handler.onFail(FROZEN);
				return;
			}
			e.key = Long.toHexString(random.nextLong());
			result.accountID = e.id;
			result.key = e.key;
			result.name = e.name;
			result.password = e.password;
			result.balancePartition = req.partition;
			result.lastLoginTime = e.lastLoginTime;
			e.lastLoginTime = System.currentTimeMillis();
		}
		handler.onSucc(result);
	}

	/** Ends the login whose key is given. */
	public synchronized void accountLogout(AccountLogout req) {
		Entry e = byId.get(req.accountID);
		if (e != null && e.key != null && e.key.equals(req.key)) {
			e.key = null;
		}
	}

	public void modifyPassword(ModifyPassword req, IAccountRequestResultHandler<String> handler) {
		synchronized (this) {
			Entry e = byId.get(req.accountID);
			if (e == null) {
				handler.onFail(NO_ACCOUNT);
				return;
			}
			if (!e.password.equals(req.oldPassword)) {
				handler.onFail(WRONG_OLD_PASSWORD);
				return;
			}
			e.password = req.newPassword == null ? "" : req.newPassword;
		}
		handler.onSucc("");
	}

	public void changeAccountStatus(ChangeAccountStatus req, IAccountRequestResultHandler<String> handler) {
		synchronized (this) {
			Entry e = byId.get(req.accountID);
			if (e == null) {
				handler.onFail(NO_ACCOUNT);
				return;
			}
			e.status = req.status;
		}
		log.info("[ACCOUNTCLIENT]ACC[{}]STATUS[{}]REASON[{}]", req.accountID, req.status, req.reason);
		handler.onSucc("");
	}

	public void accountRename(AccountRename req, IAccountRequestResultHandler<String> handler) {
		synchronized (this) {
			Entry e = byName.get(req.oldName);
			if (e == null) {
				handler.onFail(NO_ACCOUNT);
				return;
			}
			if (req.newName == null || req.newName.length() == 0) {
				handler.onFail(INVALID_NAME);
				return;
			}
			if (byName.containsKey(req.newName)) {
				handler.onFail(NAME_TAKEN);
				return;
			}
			byName.remove(e.name);
			e.name = req.newName;
			byName.put(e.name, e);
		}
		handler.onSucc(req.newName);
	}

	/** There is no payment backend: every purchase fails as unpaid. */
	public void buy(Buy req, IAccountRequestResultHandler<BuyResult> handler) {
		handler.onFail(NOT_ENOUGH_DIAMOND);
	}

	/** There is no payment backend: balances cannot be added to. */
	public void addBalance(AddBalance req, IAccountRequestResultHandler<AddBalanceResult> handler) {
		log.info("[ACCOUNTCLIENT]ACC[{}]ADDBALANCE[{}] refused", req.accountID, req.amount);
		handler.onFail(1);
	}

	private Entry add(String name, String password) {
		Entry e = new Entry();
		e.id = AccountSystem.checkAccountName(name);
		// a renamed account keeps the id of its former name
		while (byId.containsKey(e.id)) {
			e.id = e.id % 0x40000000 + 1;
		}
		e.name = name;
		e.password = password;
		byName.put(name, e);
		byId.put(e.id, e);
		return e;
	}
}
