/*
 * Returns a throwable's message, else its toString; for a null throwable, the default message or
 * an empty string.
 */
package com.xy.util;

public class ExceptionUtil {

	public static String getExceptionMessage(Throwable t) {
		return getExceptionMessage(t, null);
	}
	
	public static String getExceptionMessage(Throwable t, String defaultMessage) {
		if (t != null) {
			return t.getMessage() != null ? t.getMessage() : t.toString();
		} else {
			return (defaultMessage != null) ? defaultMessage : "";
		}
	}
	
	public static void main(String[] args) {
	}

}
