package jif.util;

import com.xy.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 两个时间（秒）是否在同一自然日（本地时区）
	 */
	public static boolean isTheSameDay(int sec1, int sec2) {
		return dayStart(sec1 * 1000L) == dayStart(sec2 * 1000L);
	}

	/**
	 * 自然日相差天数：time1 所在日减去 time2 所在日（毫秒），同一天为 0。
	 */
	public static int getNaturalDays(long time1, long time2) {
		// Rounded, so a daylight-saving day of 23 or 25 hours still counts as one day.
		return (int) Math.round((dayStart(time1) - dayStart(time2)) / (double) TimeUtil.DAY);
	}

	/**
	 * 当前时间戳（秒）
	 */
	public static int getCurrSendStamp() {
		return TimeUtil.getCurrentSecond();
	}

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
