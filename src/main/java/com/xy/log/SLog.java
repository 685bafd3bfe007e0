/*
 * Minimal console logger driven by static calls with a global threshold. debug, warn and info are
 * printed to standard output only when their level is at least priority, so priority = 2 keeps
 * info but drops warn and debug. error ignores the threshold and prints an exception stack trace
 * carrying the message to standard error.
 */
package com.xy.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SLog {
	public static int priority = 0;
	
	 /**
	  * The shared Date and SimpleDateFormat are only used inside synchronized (dateFormat),
	  * because SimpleDateFormat is not thread-safe.
	  */
	 static Date date = new Date();
	 static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd|HH:mm:ss");
	
	/**
	 * Indexed by level: 0 debug, 1 warn, 2 info, 3 error.
	 */
	private static final String[] TAG = new String[] { " -DEBUG ", " -WARN ", " -INFO ", " -ERROR " };
	public static void debug(String log){
		internalLog(0, log);
	}

	public static void warn(String log){
		internalLog(1, log);
	}

	
	public static void info(String log){
		internalLog(2, log);
	}
	
	public static void info(){
		internalLog(2, "");
	}
	public static void info(Object log){
		// Calls toString on log, so a null argument throws NullPointerException.
		internalLog(2, log.toString());
	}
	

	
	public static void error(String log) {
		StringBuffer sb = new StringBuffer();
		long time = System.currentTimeMillis();
		String timeStr;
		synchronized (dateFormat) {
			date.setTime(time);
			timeStr = dateFormat.format(date);
		}
		sb.append(timeStr);
		sb.append(TAG[3]);
		sb.append(log);
		// The exception is only built to print the message together with the caller's stack trace,
		// and it is never thrown.
		new IllegalArgumentException(sb.toString()).printStackTrace();
	}

	
	private static void internalLog(int priority, String log) {
		if (priority >= SLog.priority) {
			StringBuffer sb = new StringBuffer();
			long time = System.currentTimeMillis();
			String timeStr;
			synchronized (dateFormat) {
				date.setTime(time);
				timeStr = dateFormat.format(date);
			}
			sb.append(timeStr);
			sb.append(TAG[priority]);
			// Adds the raw millisecond clock after the formatted time, so a line reads
			// "MM-dd|HH:mm:ss -INFO <millis> <message>".
			sb.append(System.currentTimeMillis());
			sb.append(" ");
			sb.append(log);
			System.out.println(sb.toString());
		}
	}
}
