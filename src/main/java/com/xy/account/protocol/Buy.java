package com.xy.account.protocol;

/**
 * Pays for an item from the balance of an account.
 */
public class Buy {
	public int apiVersion;
	public int accountID;
	public String key;
	public String partition;
	public int amount;
	/** Pay from the bound balance only. */
	public boolean trustOnly;
	public int playerID;
	public String playerName;
	public int playerLevel;
	public int itemID;
	public String itemName;
	public int itemCount;
	public String extraInfo;
}
