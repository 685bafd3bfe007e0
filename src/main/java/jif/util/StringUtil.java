package jif.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers, also the array syntax of data cells: a 1-D array is "1,2,3" (or separated by
 * '|' or '#'); a 2-D array has rows separated by '|' (or ';') and items by ',' (or '#'), e.g.
 * "1001,5|1002,1". Blank items are skipped.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * null 变为 ""，其余去掉首尾空白
	 */
	public static String normalize(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * 按分隔符拆分，保留空段，每段去掉首尾空白；null 返回空数组。
	 */
	public static String[] splitString(String s, char sep) {
		if (s == null) {
			return new String[0];
		}
		List<String> list = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == sep) {
				list.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public static String[] split(String s, char sep) {
		return splitString(s, sep);
	}

	public static int[] stringToIntArray(String s, char sep) {
		String[] parts = items(s, String.valueOf(sep));
		int[] ret = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ret[i] = Integer.parseInt(parts[i]);
		}
		return ret;
	}

	public static float[] stringToFloatArray(String s, char sep) {
		String[] parts = items(s, String.valueOf(sep));
		float[] ret = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ret[i] = Float.parseFloat(parts[i]);
		}
		return ret;
	}

	/**
	 * 1-D int array; the separator is '|', else '#', else ','.
	 */
	public static int[] StringToIntArray(String s) {
		return stringToIntArray(s, separatorOf(s));
	}

	public static int[][] StringToIntIntArrays(String s) {
		String[] rows = items(s, "|;");
		int[][] ret = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			ret[i] = stringToIntArray(rows[i].replace('#', ','), ',');
		}
		return ret;
	}

	public static float[][] StringToFloatArrays(String s) {
		String[] rows = items(s, "|;");
		float[][] ret = new float[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			ret[i] = stringToFloatArray(rows[i].replace('#', ','), ',');
		}
		return ret;
	}

	private static char separatorOf(String s) {
		if (s != null && s.indexOf('|') != -1) {
			return '|';
		}
		if (s != null && s.indexOf('#') != -1) {
			return '#';
		}
		return ',';
	}

	/** Non-blank trimmed items of s split on any of seps. */
	private static String[] items(String s, String seps) {
		List<String> list = new ArrayList<String>();
		if (s != null) {
			int start = 0;
			for (int i = 0; i <= s.length(); i++) {
				if (i == s.length() || seps.indexOf(s.charAt(i)) != -1) {
					String item = s.substring(start, i).trim();
					if (item.length() > 0) {
						list.add(item);
					}
					start = i + 1;
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
