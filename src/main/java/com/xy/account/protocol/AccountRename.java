/*
 * Identifies the account by its old name rather than by an id.
 */
package com.xy.account.protocol;

/**
 * Renames an account.
 */
public class AccountRename {
	public int apiVersion;
	public String oldName;
	public String newName;
}
