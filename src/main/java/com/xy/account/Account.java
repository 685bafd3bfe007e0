/*
 * Holds one logged-in account: the id and session key are fixed when it is built, and every other
 * field stays null or zero until a setter fills it after login.
 */
package com.xy.account;

import com.xy.net.tcp.Identity;

/**
 * A logged-in account, the identity of an authenticated client session.
 */
public class Account implements Identity {

	/**
	 * The id is public and not final, so code that assigns it directly also changes what getId
	 * reports.
	 */
	public int id;
	/** Session key the account server issued at login. */
	private String key;
	private String name;
	private String password;
	/** Name and password as the client sent them. */
	private String loginName;
	private String loginPassword;
	private String balancePartition;
	private long balance;
	private long bBalance;
	private long lastLoginTime;
	/**
	 * These client-description fields start null and are only filled when a setter is called.
	 */
	private String version;
	private String channel;
	private String clientID;
	private String model;
	private String phoneModel;

	/**
	 * This is the only constructor and key has no setter, so the session key cannot change after
	 * construction.
	 */
	public Account(int id, String key) {
		this.id = id;
		this.key = key;
	}

	/**
	 * Satisfies Identity by returning the account id, the value the session layer sees for this
	 * client.
	 */
	@Override
	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public void setBalancePartition(String balancePartition) {
		this.balancePartition = balancePartition;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public void setbBalance(long bBalance) {
		this.bBalance = bBalance;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
}
