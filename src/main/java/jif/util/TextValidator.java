/*
 * Accepts a string only if every UTF-16 char lies in a fixed whitelist; an empty string passes as
 * OK. Subclasses change the whitelist by overriding `isValidChar`.
 */
package jif.util;

public class TextValidator implements IStringValidator {
	@Override
	public int valid(String value) {
		if (value == null) {
			return NULL;
		}

		if (!checkString(value)) {
			return ILLEGAL_CHAR;
		}

		return OK;
	}

	/**
	 * 检查每个字符是否合法
	 * @param s
	 */
	private boolean checkString(String s) {
		// Checks char by char, so surrogate halves of characters beyond U+FFFF fall outside every
		// range and are rejected.
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);

			if (!isValidChar(ch)) {
				return false;
			}
		}

		return true;
	}

	protected boolean isValidChar(char ch) {
		// Printable ASCII, then curly quotes, ellipsis, CJK punctuation and brackets, CJK unified
		// and compatibility ideographs, and full-width forms.
		if (ch >= 0x20 && ch <= 0x7E) {
			return true;
		} else if (ch >= 0x2018 && ch <= 0x201D) { // ‘’ “”
			return true;
		} else if (ch == 0x2026) { // ..
			return true;
		} else if (ch >= 0x3001 && ch <= 0x3002) { // 、。
			return true;
		} else if (ch >= 0x3008 && ch <= 0x3011) { // 〈〉《》【】
			return true;
		} else if (ch >= 0x4E00 && ch <= 0x9FA5) {// 汉字译码
			return true;
		} else if (ch >= 0xF92C && ch <= 0xFA29) {// 汉字译码
			return true;
		} else if (ch >= 0xFF01 && ch <= 0xFFE5) { // 字符码
			return true;
		}

		return false;
	}
}
