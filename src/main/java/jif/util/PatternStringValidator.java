/*
 * Validates a string against a regular expression that is compiled once in the constructor. A bad
 * regex throws PatternSyntaxException at construction.
 */
package jif.util;

import java.util.regex.Pattern;

public class PatternStringValidator implements IStringValidator {
	protected Pattern pattern;

	public PatternStringValidator(String regex) {
		pattern = Pattern.compile(regex);
	}

	@Override
	public int valid(String value) {
		if (value == null) {
			return NULL;
		}

		// matches() requires the whole string to fit the pattern, not just a substring.
		if (pattern.matcher(value).matches()) {
			return OK;
		}

		return ERROR_PATTERN;
	}

}
