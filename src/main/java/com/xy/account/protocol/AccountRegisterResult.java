/*
 * Returns the new account id, plus its name and password, which may be generated.
 */
package com.xy.account.protocol;

/**
 * Answer to AccountRegister.
 */
public class AccountRegisterResult {
	public int accountID;
	public String name;
	public String password;
}
