package com.xy.account.protocol;

/**
 * Logout notice; the account server sends no answer.
 */
public class AccountLogout {
	public int apiVersion;
	public int accountID;
	public String key;
}
