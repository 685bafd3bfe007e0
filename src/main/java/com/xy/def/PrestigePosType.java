/*
 * Gives prestige positions byte codes 0 to 5 that follow declaration order, and getType resolves a
 * code by indexing a copy of values().
 */
package com.xy.def;

/**
 * 威望职位类型
 *
 */
public enum PrestigePosType {
	/**
	 * 无
	 */
	NONE((byte) 0),
	/**
	 * 大马屁
	 */
	MARSHAL((byte) 1),
	/**
	 * 小马屁
	 */
	COMMANDER((byte) 2),
	/**
	 * 马腿
	 */
	LIEUTENANT_GENERAL((byte) 3),
	/**
	 * 马中间
	 */
	GUARD((byte) 4),
	/**
	 * 马屁股
	 */
	PRIVATE((byte) 5),

	;
	static PrestigePosType[] values;
	static {
		PrestigePosType[] pt = values();
		values = new PrestigePosType[pt.length];
		// The copy keeps declaration order, so values[i] is the constant whose code is i, e.g.
		// values[3] is LIEUTENANT_GENERAL.
		System.arraycopy(pt, 0, values, 0, pt.length);
	}
	private byte value;

	PrestigePosType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static PrestigePosType getType(int category) {
		// A code outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		PrestigePosType ret = values[category];
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
