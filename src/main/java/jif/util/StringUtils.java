/*
 * String helpers: whitespace removal, a display-width count that treats CJK ideographs as two
 * columns, and positional `{n}` substitution.
 */
package jif.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 去除字符串中的特殊空格(去除空格，换行符）
	 * @param str
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			// `\s` already covers tab, CR and LF, so every whitespace character is removed. Null
			// input yields "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
	/**
	 * 取字符串实际显示长度，包括字符、数字、汉字
	 * @param str
	 */
	public static int getCharacterLength(String str)
	{
		int length = 0;
		String target = "";
		String regex="[\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		// Each match in U+4E00–U+9FA5 adds 2, and all other chars add 1. Example: "ab中" → 2 + 1 +
		// 1 = 4.
		while(m.find()) {
			length += 2;
			target += m.group();
		}
		length+= str.length() - target.length();
		return length;
	}
	
	/**
	 * Matches `{n}` with a decimal index; shared because Pattern is immutable.
	 */
	static final Pattern r = Pattern.compile("\\{(\\d+)\\}");
	
	public static String format(String mode, Object... args)
	{
	    int len = args.length;
	    if (0 == len)
	    {
	      // With no arguments the text is returned untouched, so any `{n}` stays in it.
	      return mode;
	    }
	    
	    StringBuilder ret = new StringBuilder();
	    Matcher m = r.matcher(mode);
	    int end = 0;
	    while (m.find())
	    {
	      int i = Integer.valueOf(m.group(1));
	      // An index with no matching argument is left in the output as written. Example:
	      // format("a{0}b{5}", "X") → "aXb{5}".
	      if (i < len)
	      {
	        ret.append(mode.substring(end, m.start()));
	        ret.append(args[i]);
	        end = m.end();
	      }
	    }
	    
	    // Appends the text after the last substituted placeholder.
	    if (end < mode.length())
	    {
	      ret.append(mode.substring(end));
	    }
	    
	    return ret.toString();
	}
}
