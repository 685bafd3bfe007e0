/*
 * Parses, tests and prints an activity's open-time rule. parse fills the public fields from the
 * text form. It assigns all four only after every part has parsed, so a failing parse leaves the
 * old schedule intact. isOpen checks the date bounds, then the weekday, then the daily period, and
 * records the seconds left in leftTime. toString writes the fields back in the same text form.
 * Each isOpen call overwrites leftTime, so the value is meaningful only right after one.
 */
package jif.activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * When an activity is open. Text form (parse / toString), parts separated by ';', all optional:
 * <pre>
 * starttime=2019/04/02 00:00:00;stoptime=2019/05/02 00:00;weekdays=1,2,7;timeperiods=10,12:30,20,22
 * </pre>
 * starttime/stoptime: yyyy/MM/dd [HH:mm[:ss]] ('-' also accepted in the date); weekdays: 1 = Monday
 * .. 7 = Sunday; timeperiods: begin,end pairs of H[:mm] within a day (end exclusive, 24 allowed).
 */
public class ActivitySchedule {
	/** 开始、结束时间（毫秒），0 表示不限 */
	public long startTime;
	public long stopTime;
	/** 每周开放日，1=周一 .. 7=周日，null 表示每天 */
	public int[] weekdays;
	/** 每日开放时段（一天中的分钟数），begin,end 成对，null 表示全天 */
	public int[] timePeriods;
	/** 当前开放时段剩余秒数，由 {@link #isOpen(long)} 更新；关闭时为 0，无结束时间为 Integer.MAX_VALUE */
	public int leftTime;

	public void parse(String text) throws Exception {
		long start = 0, stop = 0;
		int[] days = null, periods = null;
		// A key absent from the text resets its field, so parse("") clears the whole schedule; a
		// key given twice keeps its last value.
		for (String part : text.split(";")) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			if (eq == -1) {
				throw new IllegalArgumentException("bad schedule part: " + part);
			}
			// Keys match case-insensitively, and values are only trimmed before their own parser
			// sees them.
			String key = part.substring(0, eq).trim().toLowerCase();
			String value = part.substring(eq + 1).trim();
			if (key.equals("starttime")) {
				start = parseTime(value);
			} else if (key.equals("stoptime")) {
				stop = parseTime(value);
			} else if (key.equals("weekdays")) {
				days = parseWeekdays(value);
			} else if (key.equals("timeperiods")) {
				periods = parsePeriods(value);
			} else {
				throw new IllegalArgumentException("unknown schedule key: " + key);
			}
		}
		startTime = start;
		stopTime = stop;
		weekdays = days;
		timePeriods = periods;
	}

	/**
	 * Whether the activity is open at time (ms); also sets leftTime.
	 */
	public boolean isOpen(long time) {
		leftTime = 0;
		// startTime is inclusive and stopTime exclusive; a bound of 0 is ignored.
		if ((startTime > 0 && time < startTime) || (stopTime > 0 && time >= stopTime)) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (weekdays != null && weekdays.length > 0) {
			// Calendar counts Sunday as 1; here Monday is 1 and Sunday 7.
			int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			// With the mapping above, Sunday gives (1 + 5) % 7 + 1 = 7 and Monday gives (2 + 5) %
			// 7 + 1 = 1.
			boolean found = false;
			for (int d : weekdays) {
				found |= d == day;
			}
			if (!found) {
				return false;
			}
		}
		long end = stopTime > 0 ? stopTime : Long.MAX_VALUE;
		if (timePeriods != null && timePeriods.length > 0) {
			// Minutes since midnight in the default time zone; seconds are dropped, so 10:29:59
			// counts as minute 629.
			int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			long periodEnd = -1;
			// The first period containing the minute wins. A period whose end is at or before its
			// begin never matches, so a range across midnight has to be given as two periods.
			for (int i = 0; i + 1 < timePeriods.length; i += 2) {
				if (minute >= timePeriods[i] && minute < timePeriods[i + 1]) {
					Calendar e = (Calendar) c.clone();
					e.set(Calendar.HOUR_OF_DAY, 0);
					e.set(Calendar.MINUTE, 0);
					e.set(Calendar.SECOND, 0);
					e.set(Calendar.MILLISECOND, 0);
					// Adds the end minute to midnight, so an end of 1440 (24:00) rolls over to the
					// next day's midnight.
					e.add(Calendar.MINUTE, timePeriods[i + 1]);
					periodEnd = e.getTimeInMillis();
					break;
				}
			}
			if (periodEnd == -1) {
				return false;
			}
			end = Math.min(end, periodEnd);
		}
		// Rounds up to whole seconds, so 1 ms left gives (1 + 999) / 1000 = 1; with no end at all,
		// the result is capped at Integer.MAX_VALUE.
		leftTime = (int) Math.min(Integer.MAX_VALUE, (end - time + 999) / 1000);
		return true;
	}

	@Override
	public String toString() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		if (startTime > 0) {
			sb.append("starttime=").append(f.format(new Date(startTime))).append(';');
		}
		if (stopTime > 0) {
			sb.append("stoptime=").append(f.format(new Date(stopTime))).append(';');
		}
		if (weekdays != null && weekdays.length > 0) {
			sb.append("weekdays=");
			for (int i = 0; i < weekdays.length; i++) {
				sb.append(i > 0 ? "," : "").append(weekdays[i]);
			}
			sb.append(';');
		}
		if (timePeriods != null && timePeriods.length > 0) {
			sb.append("timeperiods=");
			for (int i = 0; i < timePeriods.length; i++) {
				// Periods print as H:mm, so 750 minutes prints as 12:30, and a parsed "12" comes
				// back as "12:00".
				sb.append(i > 0 ? "," : "").append(timePeriods[i] / 60).append(':');
				sb.append(timePeriods[i] % 60 < 10 ? "0" : "").append(timePeriods[i] % 60);
			}
			sb.append(';');
		}
		// Drops the trailing ';'; an empty schedule prints as an empty string.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	private static long parseTime(String value) throws ParseException {
		if (value.length() == 0) {
			return 0;
		}
		value = value.replace('-', '/');
		// Longest pattern first. DateFormat.parse ignores trailing text, so trying yyyy/MM/dd
		// first would read "2019/04/02 10:30" as midnight.
		String[] patterns = { "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			// Non-lenient, so a date such as 2019/02/30 is rejected instead of rolling into March;
			// times are read in the default time zone.
			f.setLenient(false);
			try {
				return f.parse(value).getTime();
			} catch (ParseException e) {
			}
		}
		throw new ParseException("bad schedule time: " + value, 0);
	}

	private static int[] parseWeekdays(String value) {
		if (value.length() == 0) {
			return null;
		}
		// A '-' splits like a ',', so "1-5" gives the two days 1 and 5.
		String[] parts = value.split("[,\\-]");
		int[] ret = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ret[i] = Integer.parseInt(parts[i].trim());
			if (ret[i] < 1 || ret[i] > 7) {
				throw new IllegalArgumentException("bad weekday: " + parts[i]);
			}
		}
		return ret;
	}

	private static int[] parsePeriods(String value) {
		if (value.length() == 0) {
			return null;
		}
		String[] parts = value.split(",");
		// An odd count is rejected here, so isOpen's i + 1 < length guard only matters for arrays
		// assigned directly.
		if (parts.length % 2 != 0) {
			throw new IllegalArgumentException("timeperiods needs begin,end pairs: " + value);
		}
		int[] ret = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// H, H:m or H:m:s; seconds are ignored.
			String[] hm = parts[i].trim().split(":");
			// "12:30" gives 12 * 60 + 30 = 750. The check below allows 0 up to 1440, which is
			// 24:00.
			ret[i] = Integer.parseInt(hm[0].trim()) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
			if (ret[i] < 0 || ret[i] > 24 * 60) {
				throw new IllegalArgumentException("bad time of day: " + parts[i]);
			}
		}
		return ret;
	}
}
