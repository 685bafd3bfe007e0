package com.xy.account.protocol;

/**
 * Sets the status of an account (0 normal), with the reason.
 */
public class ChangeAccountStatus {
	public int apiVersion;
	public int accountID;
	public int status;
	public String reason;
}
