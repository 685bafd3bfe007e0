/*
 * Validator whose overridden whitelist covers the same ranges as TextValidator, with a separate
 * branch for the ASCII space.
 */
package jif.util;

public class TextValidatorEx extends TextValidator {
	@Override
	protected boolean isValidChar(char ch) {
		if (ch >= 0x20 && ch <= 0x7E) {
			return true;
		} else if (ch >= 0x2018 && ch <= 0x201D) { // ‘’ “”
			return true;
		} else if (ch == 0x2026) { // ..
			return true;
		} else if (ch == 0x20) { // 空格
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
