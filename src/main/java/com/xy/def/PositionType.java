/*
 * Gives guild positions byte codes 0 to 3, each equal to its ordinal, so getType can find a
 * constant by using the code as an index into a copy of values().
 */
package com.xy.def;

/**
 * 公会职位类型
 *
 */
public enum PositionType {
	/**
	 * 非成员
	 */
	NON_MEMEBER((byte) 0),
	/**
	 * 会长
	 */
	CHAIRMAN((byte) 1),
	/**
	 * 副会长
	 */
	VICE_CHAIRMAN((byte) 2),
	/**
	 * 成员
	 */
	MEMEBER((byte) 3),

	;
	static PositionType[] values;
	static {
		PositionType[] pt = values();
		values = new PositionType[pt.length];
		System.arraycopy(pt, 0, values, 0, pt.length);
	}
	private byte value;

	PositionType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static PositionType getType(int category) {
		// A negative code, or one of 4 or more, throws ArrayIndexOutOfBoundsException here before
		// the null check is reached.
		PositionType ret = values[category];
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
