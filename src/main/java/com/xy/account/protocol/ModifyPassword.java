package com.xy.account.protocol;

/**
 * Changes the password of an account.
 */
public class ModifyPassword {
	public int apiVersion;
	public int accountID;
	public String oldPassword;
	public String newPassword;
}
