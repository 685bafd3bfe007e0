/*
 * Result codes returned by validators; callers compare the int against these constants.
 */
package jif.util;

public interface IStringValidator {
	static final int OK = 0;
	static final int MAX_LIMIT = 1;
	static final int MIN_LIMIT = 2;
	static final int ILLEGAL_CHAR = 3;
	static final int NULL = 4;
	static final int ERROR_PATTERN = 5;

	/**
	 * 判断字符串是否合法
	 * @param value
	 */
	int valid(String value);
}
