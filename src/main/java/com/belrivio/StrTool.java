/*
 * Static helpers that parse delimited strings into lists, arrays and maps and join collections
 * back into delimited strings. They also run small checks such as regex matching, blank tests and
 * number parsing with a default. The parsers hand their separators to String.split, so each
 * separator is a regular expression and trailing empty pieces are dropped. strToMapStr underlies
 * every typed map parser, and the nested joiners build on ListIntToStr or ListObjToStr. No method
 * keeps state between calls.
 */
package com.belrivio;

import com.alibaba.fastjson.JSONObject;
import com.xy.net.CqPacket;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrTool {
	public static final String EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	public static final String PASSWORD = "^[A-Za-z0-9]+$";
	/**
	 * Rejects leading zeros: "0" and "012" fail, "12" passes.
	 */
	public static final String POSITIVE_INTEGER = "^[1-9]\\d*$";
	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Uses find, not matches, so an unanchored pattern succeeds on any substring; only the ^...$
	 * patterns test the whole input. The pattern is compiled again on every call.
	 */
	public static boolean regex(String regex, String input) {
		if ((regex != null) & (input != null)) {
			Pattern pt = Pattern.compile(regex);
			Matcher mt = pt.matcher(input);
			if (mt.find()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isExistColumn(ResultSet rs, String columnName) {
		try {
			// findColumn returns a 1-based index, or throws SQLException when the column is
			// absent; that exception is the false path in practice.
			if (rs.findColumn(columnName) > 0) {
				return true;
			}
		} catch (SQLException e) {
			return false;
		}
		return false;
	}
	
	/**品质*/
	public static String getCololByQuality(int Quality){
		String cololStr="";
		
		// Quality 1 to 5 each map to a bracketed six-hex-digit tag; any other value, including 0
		// or negatives, gets the same tag as 1.
		if(Quality==1){
			cololStr="[ffffff]";
		}else if(Quality==2){
			cololStr="[0090ff]";
		}else if(Quality==3){
			cololStr="[00ff00]";
		}else if(Quality==4){
			cololStr="[C800ff]";
		}else if(Quality==5){
			cololStr="[ffA000]";
		}else{
			cololStr="[ffffff]";
		}
		
		return cololStr;
		
	}
	

	public static boolean containsCh(String input) {
		// True when at least one character in U+4E00..U+9FBB appears anywhere, because regex uses
		// find: "abc中" passes.
		return regex("[\\u4e00-\\u9fbb]+", input);
	}

	/**
	 * 正整数
	 */
	public static boolean isPositiveInt(String input) {
		return regex(POSITIVE_INTEGER, input);
	}

	public static String getStrByObject(Object obj) {
		try {
			if (obj == null)
				return "";
			return String.valueOf(obj);
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isBlank(String str) {
		// Whitespace-only strings count as blank. The equals check is already covered by the trim
		// test.
		if (str == null || str.trim().isEmpty() || str.equals(Const.StringNull)) {
			return true;
		} else {
			return false;
		}
	}

	public static List<String> strArrToStrList(String[] strArr) {
		List<String> list = new ArrayList<String>();
		if (strArr != null && strArr.length > 0) {
			for (String s : strArr) {
				list.add(s);
			}
		}
		return list;
	}

	public static String[] strListToStrArr(List<String> strList) {
		// strList must not be null: size() is called before the null check.
		String[] strArr = new String[strList.size()];
		if (strList != null && strList.size() > 0) {
			for (int i = 0; i < strList.size(); i++) {
				strArr[i] = strList.get(i);
			}
		}
		return strArr;
	}
	

	public static List<Long> LongArrToLongList(long[] all) {
		List<Long> list = new ArrayList<Long>();
		// A null array throws NullPointerException.
		for (long id : all) {
			list.add(id);
		}
		return list;
	}

	public static long[] LongListToLongArr(List<Long> strList) {
		long[] strArr = new long[strList.size()];
		if (strList != null && strList.size() > 0) {
			for (int i = 0; i < strList.size(); i++) {
				strArr[i] = strList.get(i);
			}
		}
		return strArr;
	}

	public static Integer[] intListToIntArr(List<Integer> strList) {
		Integer[] strArr = new Integer[strList.size()];
		if (strList != null && strList.size() > 0) {
			for (int i = 0; i < strList.size(); i++) {
				strArr[i] = strList.get(i);
			}
		}
		return strArr;
	}
	public static int[] intListToIntArr2(List<Integer> strList) {
		int[] strArr = new int[strList.size()];
		if (strList != null && strList.size() > 0) {
			for (int i = 0; i < strList.size(); i++) {
				strArr[i] = strList.get(i);
			}
		}
		return strArr;
	}

	public static List<String> strToStrList(String str, String sign) {
		if (isBlank(str)) {
			return new ArrayList<String>();
		}
		// sign is a regex, so "|" must be passed as "\\|". Trailing empties are dropped: "a,b,,"
		// gives [a, b].
		return strArrToStrList(str.split(sign));
	}

	public static int[] strToIntArray(String str, String sign) {
		// Returns null here, where the list-returning parsers return an empty list. Any
		// non-numeric piece, including one with spaces, throws NumberFormatException.
		if (isBlank(str))
			return null;
		String[] strArr = str.split(sign);
		int[] array = new int[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			array[i] = Integer.parseInt(strArr[i]);
		}
		return array;
	}
	public static void main(String[] args) {
		String s = "0|1|6|5|4";
		// Demonstration only; "0|1|6|5|4" parses to {0,1,6,5,4} and the result is discarded.
		strToIntArray(s, "\\|");
	}

	public static String strListToStr(String sign, String... strList) {
		String str = Const.StringNull;
		if (strList != null) {
			for (String s : strList) {
				// The test is on the accumulator, so a blank leading element is replaced by the
				// next one. For example (",", " ", "a", "b") gives "a,b", and a lone null element
				// makes the method return null.
				if (isBlank(str)) {
					str = s;
				} else {
					str += sign + s;
				}
			}
		}
		return str;
	}

	public static List<String> strToStringList(String str, String sign) {
		List<String> list = new ArrayList<>();
		if (isBlank(str)) {
			return list;
		}
		String[] strArr = str.split(sign);
		for (int i = 0; i < strArr.length; i++) {
			list.add(String.valueOf(strArr[i]));
		}
		return list;
	}
	public static List<Float> strToFloatList(String str, String sign) {
		List<Float> list = new ArrayList<>();
		if (isBlank(str)) {
			return list;
		}
		String[] strArr = str.split(sign);
		for (int i = 0; i < strArr.length; i++) {
			list.add(Float.valueOf(strArr[i]));
		}
		return list;
	}

	public static List<Long> strToListLong(String str, String sign) {
		List<Long> list = new ArrayList<>();
		if (isBlank(str)) {
			return list;
		}
		String[] strArr = str.split(sign);
		for (int i = 0; i < strArr.length; i++) {
			list.add(Long.valueOf(strArr[i]));
		}
		return list;
	}

	/**
	 * Each piece is split on sign2: "1:2,3:4" gives {1=2, 3=4}. A piece without sign2 throws
	 * ArrayIndexOutOfBoundsException, parts after the second are ignored, and a repeated key keeps
	 * its last value.
	 */
	public static Map<String, String> strToMapStr(String str, String sign1, String sign2) {
		Map<String, String> map = new HashMap<String, String>();
		if (isBlank(str))
			return map;
		String[] arr = str.split(sign1);
		for (String tempStr : arr) {
			if (isBlank(tempStr))
				continue;
			String[] arr2 = tempStr.split(sign2);
			map.put(arr2[0], arr2[1]);
		}
		return map;
	}

	public static Map<Long, Integer> strToMapLongInt(String str, String sign1, String sign2) {
		if (isBlank(str))
			return new HashMap<>();
		Map<String, String> tempMap = strToMapStr(str, sign1, sign2);
		Map<Long, Integer> returnMap = new HashMap<>();
		for (Map.Entry<String, String> entry : tempMap.entrySet()) {
			// Distinct text keys can parse to one number: "01:5,1:6" gives a single key 1, and
			// HashMap iteration order decides which value survives. Bad numbers throw
			// NumberFormatException.
			returnMap.put(Long.valueOf(entry.getKey()), Integer.valueOf(entry.getValue()));
		}
		return returnMap;
	}

	public static Map<Integer, Long> strToMapIntLong(String str, String sign1, String sign2) {
		if (isBlank(str))
			return new HashMap<>();
		Map<String, String> tempMap = strToMapStr(str, sign1, sign2);
		Map<Integer, Long> returnMap = new HashMap<>();
		for (Map.Entry<String, String> entry : tempMap.entrySet()) {
			returnMap.put(Integer.valueOf(entry.getKey()), Long.valueOf(entry.getValue()));
		}
		return returnMap;
	}

	public static Map<Integer, Integer> strToMapInt(String str, String sign1, String sign2) {
		if (isBlank(str))
			return new HashMap<>();
		Map<String, String> tempMap = strToMapStr(str, sign1, sign2);
		Map<Integer, Integer> returnMap = new HashMap<>();
		for (Map.Entry<String, String> entry : tempMap.entrySet()) {
			returnMap.put(Integer.valueOf(entry.getKey()), Integer.valueOf(entry.getValue()));
		}
		return returnMap;
	}

	public static Map<Integer, String> strToMapIntStr(String str, String sign1, String sign2) {
		if (isBlank(str))
			return new HashMap<>();
		Map<String, String> tempMap = strToMapStr(str, sign1, sign2);
		Map<Integer, String> returnMap = new HashMap<>();
		for (Map.Entry<String, String> entry : tempMap.entrySet()) {
			returnMap.put(Integer.valueOf(entry.getKey()), entry.getValue());
		}
		return returnMap;
	}

	public static Map<String, Integer> strToMapStrInt(String str, String sign1, String sign2) {
		if (isBlank(str))
			return new HashMap<>();
		Map<String, String> tempMap = strToMapStr(str, sign1, sign2);
		Map<String, Integer> returnMap = new HashMap<>();
		for (Map.Entry<String, String> entry : tempMap.entrySet()) {
			returnMap.put(entry.getKey(), Integer.valueOf(entry.getValue()));
		}
		return returnMap;
	}

	/**
	 * List<Object> 转 Object[]
	 * @param list
	 */
	public static Object[] ListObjToArrayObj(List<Object> list) {
		// list must not be null; elements are copied in order by index.
		Object[] obj = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			obj[i] = list.get(i);
		}
		return obj;
	}

	/**
	 * List<Object> 转 String
	 * @param obj
	 * @param sign
	 */
	public static String ListObjToStr(Object obj, String sign) {
		String str = Const.StringNull;
		// Unchecked cast: a non-List argument throws ClassCastException, and a null element throws
		// at toString.
		List<Object> list = (List<Object>) obj;
		for (Object temp : list) {
			String s = temp.toString();
			// An element whose text is empty leaves the accumulator empty, so ["", "a"] joined by
			// "," gives "a" while ["a", ""] gives "a,".
			if (str.equals(Const.StringNull)) {
				str = s;
			} else {
				str += sign + s;
			}
		}
		return str;
	}

	/**
	 * List<List<Object>> 转 String
	 * @param obj
	 * @param sign1
	 * @param sign2
	 */
	public static String ListObj2ToStr(Object obj, String sign1, String sign2) {
		String str = Const.StringNull;
		List<Object> list = (List<Object>) obj;
		for (Object temp : list) {
			List<Object> list2 = (List<Object>) temp;
			// Inner lists are joined with sign2 and outer ones with sign1, and empty inner results
			// are skipped: [[1,2],[],[3]] with ";" and "," gives "1,2;3".
			String part = ListObjToStr(list2, sign2);
			if (part.equals(Const.StringNull)) {
				continue;
			} else {
				if (str.equals(Const.StringNull)) {
					str = part;
				} else {
					str += sign1 + part;
				}
			}
		}
		return str;
	}

	/*
	 * 检查邮箱合法性
	 */
	public static boolean checkMailAddress(String mailAddress) {
		// 是否为空字符串
		if (mailAddress.equals(Const.StringNull))
			return false;
		// 是否含有'@'
		if (!mailAddress.contains(Const.STRING_AT))
			return false;
		// 是否含有'.'
		if (!mailAddress.contains(Const.StringPoint))
			return false;
		// 是否有且只有一个'@'
		String[] allString = mailAddress.split(Const.STRING_AT);
		// Two or more '@' give three or more parts: "a@@b.c" splits into "a", "", "b.c" and is
		// rejected.
		if (allString.length >= 3)
			return false;
		// 是否有且只有一个'.'
		allString = mailAddress.split(Const.SplitPoint);
		if (allString.length >= 3)
			return false;
		return true;
	}

	public static boolean strToBoolean(String str) {
		return strToBoolean(str, false);
	}

	public static boolean strToBoolean(String str, boolean defaultValue) {
		boolean b = defaultValue;
		try {
			// Only "true" or "false", in any case, are parsed. Anything else, including null,
			// keeps defaultValue.
			if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
				b = Boolean.parseBoolean(str);
			}
		} catch (Exception e) {
			// 被忽略
		}
		return b;
	}

	public static int booleanToInt(boolean isBool) {
		if (isBool)
			return 1;
		else
			return 0;
	}

	public static boolean intToBoolean(int isBool) {
		// Only exactly 1 is true; 2 or -1 give false.
		if (isBool == 1)
			return true;
		else
			return false;
	}

	public static JSONObject getJSONObjectByMap(Object maps) {
		try {
			// Round-trips through fastjson text so maps and beans come back as a JSONObject; any
			// exception in either step yields null.
			String a = JSONObject.toJSONString(maps);
			return JSONObject.parseObject(a);

		} catch (Exception e) {
			return null;
		}
	}

	public static String toUTF8(String key) {
		try {
			if (!key.equals(Const.StringNull)) {
				// Reads the characters as ISO-8859-1 bytes and decodes those bytes as UTF-8. This
				// recovers text whose UTF-8 bytes were decoded as Latin-1. Non-empty input is
				// trimmed, a null key throws NullPointerException, and characters outside Latin-1
				// become '?' before decoding.
				key = new String(key.trim().getBytes("ISO-8859-1"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return key;
	}

	public static String str(String str, String defaultValue) {
		// Only null is replaced; an empty or blank string is returned as is.
		if (str == null) {
			return defaultValue;
		}
		return str;
	}

	public static int strToInt(String str) {
		return strToInt(str, 0);
	}

	public static int strToInt(String str, int defaultValue) {
		int num = defaultValue;
		try {
			// parseInt does not trim, so " 12", "12a" and null all fall back to defaultValue, as
			// does overflow past the int range.
			num = Integer.parseInt(str);
		} catch (Exception e) {
			// 被忽略
		}
		return num;
	}

	public static long strToLong(String str) {
		return strToLong(str, 0);
	}

	public static long strToLong(String str, long defaultValue) {
		long num = defaultValue;
		try {
			// Same fallback rules as strToInt, for the long range.
			num = Long.parseLong(str);
		} catch (Exception e) {
			// 被忽略
		}
		return num;
	}

	/**
	 * List<String>转成string
	 * @param obj
	 * @param sign
	 */
	public static String ListStringToStr(List<String> obj, String sign) {
		String str = Const.StringNull;
		if (obj != null) {
			for (String temp : obj) {
				// As in ListObjToStr, an empty element leaves the accumulator empty, so the next
				// element is added without a separator; a null element throws.
				if (str.equals(Const.StringNull)) {
					str = temp.toString();
				} else {
					str += sign + temp.toString();
				}
			}
		}

		return str;
	}

	/**
	 * List<Integer>转成string
	 * @param obj
	 * @param sign
	 */
	public static String ListIntToStr(List<Integer> obj, String sign) {
		String str = Const.StringNull;
		if (obj != null) {
			for (Integer temp : obj) {
				if (str.equals(Const.StringNull)) {
					str = temp.toString();
				} else {
					str += sign + temp.toString();
				}
			}
		}

		return str;
	}

	/**
	 * maptoString
	 * @param maps
	 * @param sign1
	 * @param sign2
	 */
	public static String mapToStr(Map<Integer, List<Integer>> maps, String sign1, String sign2) {
		String str = Const.StringNull;
		if (maps != null) {
			// Keys are not written; only the value lists, in the map's iteration order, with empty
			// lists skipped.
			for (Map.Entry<Integer, List<Integer>> temp : maps.entrySet()) {
				String part = ListIntToStr(temp.getValue(), sign2);
				if (part.equals(Const.StringNull)) {
					continue;
				} else {
					if (str.equals(Const.StringNull)) {
						str = part;
					} else {
						str += sign1 + part;
					}
				}
			}
		}
		return str;
	}

	public static String intintToStrDis(int[][] maps, String sign1, String sign2, int dis) {
		String str = Const.StringNull;
		if (maps != null) {
			for (int[] temp : maps) {
				// Keeps only the values equal to dis in each row: [[1,2,1],[3]] with dis 1, ";"
				// and "," gives "1,1", since the second row yields nothing.
				String part = ListIntToStr(temp, sign2, dis);
				if (part.equals(Const.StringNull)) {
					continue;
				} else {
					if (str.equals(Const.StringNull)) {
						str = part;
					} else {
						str += sign1 + part;
					}
				}
			}
		}
		return str;
	}

	/**
	 * int[]中等于dis的值转成string
	 * @param obj
	 * @param sign
	 * @param dis
	 */

	public static String ListIntToStr(int[] obj, String sign, int dis) {
		// String.valueOf(int) is never empty, so unlike the list joiners every kept value is
		// separated correctly.
		String str = Const.StringNull;
		if (obj != null) {
			for (int temp : obj) {
				if (temp == dis) {
					if (str.equals(Const.StringNull)) {
						str = String.valueOf(temp);
					} else {
						str += sign + String.valueOf(temp);
					}
				}
			}
		}

		return str;
	}

	public static String intintToStr(int[][] maps, String sign1, String sign2) {
		String str = Const.StringNull;
		if (maps != null) {
			for (int[] temp : maps) {
				// Example: [[1,2],[],[3]] with ";" and "," gives "1,2;3"; a null row joins to ""
				// and is skipped.
				String part = ListIntToStr(temp, sign2);
				if (part.equals(Const.StringNull)) {
					continue;
				} else {
					if (str.equals(Const.StringNull)) {
						str = part;
					} else {
						str += sign1 + part;
					}
				}
			}
		}
		return str;
	}

	/**
	 * int[]转成string
	 * @param obj
	 * @param sign
	 */

	public static String ListIntToStr(int[] obj, String sign) {
		String str = Const.StringNull;
		if (obj != null) {
			for (int temp : obj) {
				if (str.equals(Const.StringNull)) {
					str = String.valueOf(temp);
				} else {
					str += sign + String.valueOf(temp);
				}
			}
		}

		return str;
	}
	
	public static CqPacket getRequestMap(String str) {
		CqPacket obj = new CqPacket();
		// "&" has no regex meaning, so it splits literally; blank input leaves the new packet with
		// nothing put into it.
		List<String> allStr = strToStrList(str, Const.STRING_AND);
		for (String a : allStr) {
			// Blank segments, as in "a=1&&b=2", are skipped. "b=" and "c" both map to "". In
			// "t=a=b" the value "a=b" is kept. Nothing is URL-decoded.
			if (isBlank(a)) {
				continue;
			}
			List<String> allStr1 = strArrToStrList(a.split(Const.EQUAL_SIGN, 2));
			if (allStr1.size() == 1) {
				obj.put(allStr1.get(0), Const.StringNull);
			} else {
				obj.put(allStr1.get(0), allStr1.get(1));
			}

		}
		return obj;
	}

	public static String comperStrToStr(String sign, Object... strArr) {
		String str = Const.StringNull;
		for (Object obj : strArr) {
			// A null element becomes the text "null"; a null varargs array itself throws
			// NullPointerException.
			String s = String.valueOf(obj);
			if (str.equals(Const.StringNull)) {
				str = s;
			} else {
				str += sign + s;
			}
		}
		return str;
	}

}
