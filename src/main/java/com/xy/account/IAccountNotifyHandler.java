package com.xy.account;

import com.xy.account.protocol.BalanceChange;
import com.xy.account.protocol.ForceLogout;

/**
 * Messages the account server pushes to the game server.
 */
public interface IAccountNotifyHandler {

	void onForceLogout(ForceLogout message);

	void onBalanceChange(BalanceChange message);
}
