package jif.util;

public class NumberUtil {

	/**
	 * Lenient int parse: surrounding blanks are ignored; null, empty or non-numeric text gives 0.
	 */
	public static int parseInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
