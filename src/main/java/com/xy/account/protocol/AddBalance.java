package com.xy.account.protocol;

/**
 * Adds to the balance of an account.
 */
public class AddBalance {
	public int apiVersion;
	public int accountID;
	public int amount;
	public String partition;
	public String reason;
	public int money;
	public String currency;
}
