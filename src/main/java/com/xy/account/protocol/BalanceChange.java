package com.xy.account.protocol;

/**
 * Pushed by the account server: the balances (in cents) of an account and their changes.
 */
public class BalanceChange {
	public int accountID;
	public long balance;
	public long bBalance;
	/** Change of balance. */
	public long adelta;
	/** Change of bBalance. */
	public long bdelta;
}
