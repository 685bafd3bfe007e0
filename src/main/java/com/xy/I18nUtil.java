package com.xy;

public class I18nUtil {

	// Only the source texts exist, so every language, and a session without one, shares them.
	private static final I18n source = new I18n();

	public static I18n getI18n(String language) {
		return source;
	}
}
