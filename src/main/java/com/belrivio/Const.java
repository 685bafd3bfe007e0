/*
 * Shared literal strings, characters, time units and 1/0 flags, kept as static finals. Those with
 * constant initialisers are inlined into the classes that use them, so changing one needs those
 * classes recompiled. The regex forms meant for String.split sit beside the plain literals. Time
 * appears twice: the Time* values are in milliseconds and the plain unit names are in seconds.
 */
package com.belrivio;

public class Const {
	public final static String SUFFIX_SWF = ".swf"; // swf后缀
	public final static String EQUAL_SIGN = "="; // xml等于号
	public final static String Minus = "-";
	public final static String HTTP_HEAD = "http://"; // http头
	public final static String Underscore = "_"; // 下划线
	public final static String Asterisk = "*"; // *
	public final static String Well = "#"; // #
	public final static String Well2 = "_"; // 井1

	public final static String STRING_TRUE = "true";// 返回为true
	public final static String STRING_FALSE = "false";// 返回为false
	public static final String STRING_AND = "&";
	public final static String StringColon = ":";// 冒号
	public final static String StringNull = "";// 空串
	public final static String StringSpace = " ";// 空格
	public final static String StringComma = ","; // 逗号分割
	/**
	 * Full-width comma, a different character from StringComma, so text using it is not split by
	 * ",".
	 */
	public final static String AllComma = "，"; // 中文逗号分割
	public final static String StringPoint = "."; // 小数点分割
	public final static String StringSlash = "/"; // 正斜杠分割
	public final static String StringBackslash = "\\"; // 反斜杠
	public final static String StringVertical = "|"; // 竖线分隔符
	public final static String STRING_AT = "@"; // 艾特号分隔

	public final static String STRING_QUESTION = "?"; // 问号
	public final static String SplitSpace = " "; // 空格截取
	/**
	 * String.split takes a regex, in which a bare "." matches any character; the character class
	 * matches only a literal dot.
	 */
	public final static String SplitPoint = "[.]"; // 点截取
	/**
	 * A bare "|" is an empty alternation and would split "a|b" into "a", "|", "b"; the class form
	 * splits only on the bar.
	 */
	public final static String SplitVertical = "[|]"; // 竖线截取

	public final static String StringPercent = "%";

	public final static char COMMA = ','; //英文逗号

	public final static char POINT = '.'; //英文句号
	public final static char VERTICAL = '|'; // 竖线
	public final static char AND = '&'; //与

	/**
	 * Holds the plain literals, not the regex forms above. final fixes only the array reference,
	 * so its elements can still be replaced.
	 */
	public static final String[] DelConst = { Const.StringComma, Const.StringPoint, Const.StringVertical };

	public final static long TimeSecond = 1000;// 一秒的时间戳
	public final static long TimeMinute = 1000 * 60;// 一分钟的时间戳
	public final static long TimeHour = 1000 * 60 * 60;// 一小时的时间戳
	/**
	 * Computed in int arithmetic: 86,400,000 fits below Integer.MAX_VALUE and is then widened to
	 * long.
	 */
	public final static long TimeDay = 1000 * 60 * 60 * 24;// 一天的时间戳

	public final static int Second = 1;//秒
	public final static int Minute = 60;//分钟
	public final static int Hour = 3600;//小时
	/**
	 * In seconds, so Day * 1000 equals TimeDay.
	 */
	public final static int Day = 86400;//天
	// 其它
	public final static char Success = '0';

	/**
	 * The same 1/0 encoding that StrTool.booleanToInt returns and intToBoolean reads.
	 */
	public static final int TRUE = 1; // 真
	public static final int FALSE = 0; // 假
}
