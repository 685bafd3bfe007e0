package com.xy.account.protocol;

/**
 * Pushed by the account server: the account must be disconnected.
 */
public class ForceLogout {
	public int accountID;
}
