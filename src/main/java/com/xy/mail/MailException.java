/*
 * Checked exception carrying a message for mail handling failures.
 */
package com.xy.mail;

/**
 * 邮件异常
 */
public class MailException extends Exception{

	/**
	 * @param message
	 */
	public MailException(String message) {
		super(message);
	}

}
