package com.xy.account.protocol;

/**
 * Login request to the account server.
 */
public class AccountLogin {
	public int apiVersion;
	public String name;
	public String password;
	public String partition;
	/** Client version and IP, "version/ip". */
	public String version;
	public String model;
	public String channel;
	public String type;
}
