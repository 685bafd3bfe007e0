package com.xy.account.protocol;

/**
 * Answer to AccountLogin.
 */
public class AccountLoginResult {
	public int accountID;
	/** Session key of this login. */
	public String key;
	public String name;
	public String password;
	/** Paid balance in cents. */
	public long balance;
	public String balancePartition;
	/** Bound balance in cents. */
	public long bBalance;
	public long lastLoginTime;
}
