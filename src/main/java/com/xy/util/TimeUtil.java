/*
 * Static local-time helpers: month calendar layouts (week rows or a flat 42-cell array) printed
 * with days marked by a bitmask, bit tricks on such masks, packing a date into one int,
 * fixed-pattern parsing and formatting, and checks of whether a time falls in a window or on
 * today. Methods that need the current time read the clock on each call; the only shared state is
 * the DAY constant.
 */
package com.xy.util;

import com.xy.cq.CqServer;
import com.xy.log.SLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jif.util.Time;

public class TimeUtil {
	/**
	 * One day in milliseconds, 86,400,000, used to fold differences in getNextTimeArray.
	 */
	public static final long DAY = 24l * 60l * 60l * 1000l;

	public static void main(String[] args) {
		System.err.println(isYesterday(0));
		System.err.println(getMonth(1554912000));

	}

	public static Date getFirstDayOfMonth(Date d) {
		// Deprecated Date fields are year-since-1900 and 0-based month, read and written alike,
		// giving local midnight on day 1.
		return new Date(d.getYear(), d.getMonth(), 1);
	}

	public static Date nextMonth(Date d, int offset) {
		// Date normalises a month past 11: d in November (month 10) with offset 3 gives y=0, m=3,
		// month 13, which rolls to January of the next year.
		int y = offset / 12;
		int m = offset % 12;
		return new Date(d.getYear() + y, d.getMonth() + m, 1);
	}

	public static String getDateString(Date d, String format) {
		try {
			// A fresh formatter per call, as SimpleDateFormat is not thread-safe; a bad pattern
			// yields an empty string.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(d);
		} catch (Exception e) {
			return "";
		}

	}

	public static boolean isSameDay(Date d1, Date d2) {
		// False if either date is null; time of day is ignored.
		if (d1 != null && d2 != null && d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth()
				&& d1.getDate() == d2.getDate()) {
			return true;
		}
		return false;
	}

	public static int[][] getMonthMatrix(Date d) {
		Date f = TimeUtil.getFirstDayOfMonth(d);

		Calendar c = Calendar.getInstance();

		c.setTime(f);

		int wd = c.get(Calendar.DAY_OF_WEEK);
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int fwc = 8 - wd;// 第一周剩余天数
		// wc equals ceil((wd-1+maxDay)/7): a 31-day month starting Wednesday has wd=4, fwc=4,
		// wc=33/7+1=5, so the inner break fires in the last row and no row runs past maxDay.
		int wc = (maxDay + 6 - fwc) / 7 + 1;
		int[][] md = new int[wc][7];
		int start = 1;
		for (int i = 0; i < wc; i++) {
			for (int j = 0; j < 7; j++) {
				if ((i * 7 + j + 1) > (wd - 1)) {
					md[i][j] = start;
					start++;
					if (start > maxDay) {
						break;
					}
				}

			}
		}
		return md;
	}

	public static int[] getMonthArray(Date d) {// 按顺序返回布局数据,一共42天的数据.第一项为本周周日几号.
		Date f = TimeUtil.getFirstDayOfMonth(d);

		Calendar c = Calendar.getInstance();

		c.setTime(f);

		int wd = c.get(Calendar.DAY_OF_WEEK);
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Six weeks; at most 6 leading blanks plus 31 days fill 37 cells, so trailing cells stay
		// 0.
		int[] md = new int[42];
		int start = 1;
		for (int i = 0; i < md.length; i++) {

			if ((i + 1) > (wd - 1)) {
				md[i] = start;
				start++;
				if (start > maxDay) {
					break;
				}
			}

		}
		return md;
	}

	public static void printMonthMatrix(Date d, int value/* 二进制代表有的天数 */) {
		int[][] month = getMonthMatrix(d);
		StringBuilder sb = new StringBuilder();
		sb.append("SUN").append("\t");
		sb.append("MON").append("\t");
		sb.append("TUE").append("\t");
		sb.append("WED").append("\t");
		sb.append("THU").append("\t");
		sb.append("FRI").append("\t");
		sb.append("SAT").append("\n");

		for (int i = 0; i < month.length; i++) {
			for (int j = 0; j < 7; j++) {
				String s = String.valueOf(month[i][j] > 0 ? month[i][j] : "");
				// Bit day-1 of value stars that day, e.g. value 5 (binary 101) stars days 1 and 3.
				if(month[i][j] > 0 && ((value & (1 << (month[i][j] - 1))) != 0)) {
					s = s.concat("*");
				}
				
				if (j < 6) {
					sb.append(s).append("\t");
				} else {
					sb.append(s);
				}
			}
			sb.append("\n");
		}

		SLog.info(sb.toString());
	}

	public static void printMonthArray(Date d, int value/* 二进制代表有的天数 */) {
		int[] month = getMonthArray(d);
		StringBuilder sb = new StringBuilder();
		sb.append("SUN").append("\t");
		sb.append("MON").append("\t");
		sb.append("TUE").append("\t");
		sb.append("WED").append("\t");
		sb.append("THU").append("\t");
		sb.append("FRI").append("\t");
		sb.append("SAT").append("\n");

		for (int i = 0; i < month.length; i++) {

			String s = String.valueOf(month[i] > 0 ? month[i] : "");
			if (month[i] > 0 && ((value & (1 << (month[i] - 1))) != 0)) {
				s = s.concat("*");
			}
			if ((i % 7) < 6) {
				sb.append(s).append("\t");
			} else {
				sb.append(s).append("\n");
			}

		}

		SLog.info(sb.toString());
	}

	public static int getBinaryCount1(int v) {
		// Only positive v is counted; zero and every negative value return 0.
		if (v > 0) {
			int ret = 0;
			for (int i = 0; i < 32; i++) {
				if ((v & (1 << i)) != 0) {
					ret++;
				}
			}
			return ret;
		}
		return 0;
	}

	public static int getCurrentSecond() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/**
	 * 返回第一个为0的位数
	 * 
	 * @param v
	 * @return
	 */
	public static int getMinZeroIndexOfBinary(int v) {
		// Lowest clear bit: v=7 (binary 111) gives 3; v=-1 gives -1.
		for (int i = 0; i < 32; i++) {
			if ((v & (1 << i)) == 0) {
				return i;
			}

		}
		return -1;
	}

	/**
	 * 返回第一个为0的填充为1;
	 * 
	 * @param v
	 * @return
	 */
	public static int fillMinZeroOfBinary(int v) {
		int index = getMinZeroIndexOfBinary(v);
		// E.g. 7 becomes 15; -1 comes back unchanged.
		if (index != -1) {
			return v | (1 << index);
		}
		return v;
	}

	public static int dateToTimeDay(Date date) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// Year in the high bits, day of year (at most 366) in the low 16, so later days give
			// larger ints.
			return (cal.get(Calendar.YEAR) << 16) | cal.get(Calendar.DAY_OF_YEAR);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Time.day;
	}

	/**
	 * 时间差是否在误差内
	 * 
	 * @param clientTime
	 * @param error
	 * @return
	 */
	public static boolean checkTime(int clientTime, int error) {
		// clientTime must share CqServer.getRealTime()'s unit; a difference equal to error still
		// passes.
		return Math.abs(CqServer.getRealTime() - clientTime) <= error;
	}

	public static int[] getNextTimeArray(Date baseTime) {
		long time = new Date().getTime();
		// Time until baseTime's time of day next comes round. Java's % keeps the dividend's sign,
		// so a past time is lifted by one DAY: two hours ago gives -7,200,000, then 79,200,000,
		// returning {79200, 22, 0, 0}.
		time = baseTime.getTime() - time;
		time = time % DAY;
		if (time < 0l) {
			time += DAY;
		}
		int h = (int) (time / (3600l * 1000l));
		int m = (int) (time % (3600l * 1000l) / (60l * 1000l));
		
		int s = (int) (time % (60l * 1000l) / (1000l));
		
		return new int[] {(int) (time/1000l), h, m, s};
	}

	/**
	 * 日期格式字符串转换成时间戳
	 */
	public static long dateStrtoTimestamp(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date d = null;
		long timestamp = 0;
		try {
			// Unparseable input prints the stack trace and returns 0.
			d = format.parse(dateStr);
			timestamp = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}
	
	/**
	 * 日期格式字符串转换成时间戳
	 */
	public static long dateStrtoTimestamp2(String dateStr) {
		// Date-only pattern, so the result is local midnight; parse failure returns 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		long timestamp = 0;
		try {
			d = format.parse(dateStr);
			timestamp = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * 时间戳转换成日期格式字符串
	 */
	public static String timestampToFormatDate(long timestamp, String format) {
		Date date = new Date(timestamp);
		SimpleDateFormat sd = new SimpleDateFormat(format);
		return sd.format(date);
	}

	/**
	 * 判断日期是否在开始时间和结束时间之间(早于结束时间,晚于开始时间)
	 */
	public static boolean dateBetween(long ts, String st, String et) {

		// Null or blank bounds mean no restriction and return true.
		if (st == null || et == null) {
			return true;
		}
		st = st.trim();
		et = et.trim();
		if (st.length() == 0 || et.length() == 0) {
			return true;
		}
		SimpleDateFormat format = null;
		// The pattern is picked from st alone, so et must use the same separator.
		if (st.indexOf("/") != -1) {
			format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		} else if (st.indexOf("-") != -1) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else {
			return false;
		}
		Date d = null;
		long startTime = 0;
		long endTime = 0;
		long timestamp = 0;
		boolean flag = true;
		try {
			startTime = format.parse(st).getTime();
			endTime = format.parse(et).getTime();
			// Bounds are inclusive; a start after the end always gives false.
			if (startTime > endTime) {
				flag = false;
			}
			if (startTime > ts) {
				flag = false;
			}
			if (endTime < ts) {
				flag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 取得今天的某一个时间的时间(修正秒与毫秒)
	 * 
	 * @param time
	 * @return
	 */
	public static long getTodayFixByStr(String time) {
		String[] strs = time.split(":");
		Calendar cal = Calendar.getInstance();
		// Applies "HH:mm" to today's date, e.g. "20:30" gives today 20:30:00.000; anything after a
		// second colon is ignored.
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strs[0]));
		cal.set(Calendar.MINUTE, Integer.valueOf(strs[1]));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	
	public static long getBeforeTwoHour(String time,int minusMinute) {
		String[] strs = time.split(":");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strs[0]));
		cal.set(Calendar.MINUTE, Integer.valueOf(strs[1]));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		System.err.println(cal.getTime());
		// E.g. "12:00" with 120 gives today 10:00; the unshifted time is also printed to standard
		// error.
		return cal.getTimeInMillis()-minusMinute*60*1000;
	}

	/**
	 * 判断是否在规定的时间内
	 * 
	 * @param satrTime
	 * @param endTime
	 * @return
	 */
	public static boolean isEffectuveDate(String satrTime, String endTime) {
		String[] satartimes = satrTime.split(":");
		Calendar statrcal = Calendar.getInstance();// 起始时间
		statrcal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(satartimes[0]));
		statrcal.set(Calendar.MINUTE, Integer.valueOf(satartimes[1]));
		statrcal.set(Calendar.SECOND, 0);
		statrcal.set(Calendar.MILLISECOND, 0);
		String[] endtimes = endTime.split(":");
		Calendar endcal = Calendar.getInstance();// 终止时间
		endcal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(endtimes[0]));
		endcal.set(Calendar.MINUTE, Integer.valueOf(endtimes[1]));
		endcal.set(Calendar.SECOND, 0);
		endcal.set(Calendar.MILLISECOND, 0);

		Calendar cal = Calendar.getInstance();// 当前时间
		Date date = new Date();
		cal.setTime(date);

		// Both tests are strict and now includes seconds, so the exact start instant is excluded;
		// both bounds are today, so a window like 22:00 to 02:00 never matches.
		if (cal.after(statrcal) && cal.before(endcal)) {
			return true;
		} else {
			return false;
		}
	}

	public static int getMonth() {
		Calendar cal = Calendar.getInstance();// 当前时间
		// Calendar.MONTH is 0-based, so this returns 1 to 12.
		return cal.get(Calendar.MONTH) + 1;
	}

	public static int getMonth(int time) {
		Calendar cal = Calendar.getInstance();
		// Widened to long first; seconds times 1000 overflows int.
		cal.setTimeInMillis((long) time * 1000L);
		return cal.get(Calendar.MONTH) + 1;
	}

	/***
	 * 判断该时间是否早于今天(按一年中的第几天比较)
	 * 
	 * @param time
	 * @return
	 */
	public static boolean isYesterday(int time) {
		Calendar cal = Calendar.getInstance();
		// Any future timestamp returns false.
		cal.setTimeInMillis((long) time * 1000L);
		Calendar c = Calendar.getInstance();// 当前时间
		Date date = new Date();
		c.setTime(date);
		// An earlier year counts as earlier, so day 365 of last year against today's day 2 gives true.
		if (cal.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
			return cal.get(Calendar.YEAR) < c.get(Calendar.YEAR);
		}
		return cal.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR);
	}

	/***
	 * 判断该时间是否是今天(按一年中的第几天比较)
	 * 
	 * @param time
	 * @return
	 */
	public static boolean isNowTime(int time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long) time * 1000L);
		Calendar c = Calendar.getInstance();// 当前时间
		Date date = new Date();
		c.setTime(date);
		// Only DAY_OF_YEAR is compared, so the same day number in another year also returns true.
		return cal.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}

	public static int getMonthDay() {
		Calendar cal = Calendar.getInstance();// 当前时间
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static long getTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.getTimeInMillis();
	}

	public static String timestampToFormatDate(Date date, String format) {

		SimpleDateFormat sd = new SimpleDateFormat(format);
		return sd.format(date);
	}
}
