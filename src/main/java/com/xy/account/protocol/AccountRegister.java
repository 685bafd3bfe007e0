package com.xy.account.protocol;

/**
 * Registration request; an empty name and password ask for a generated account.
 */
public class AccountRegister {
	public int apiVersion;
	public String name;
	public String password;
	public String gamecode;
	public String version;
	public String model;
}
