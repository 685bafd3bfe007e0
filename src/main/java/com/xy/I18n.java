package com.xy;

/**
 * Message texts of a language. No translation tables ship with the server, so a text
 * translates to itself.
 */
public class I18n {

	public String translate(String text) {
		return text;
	}
}
