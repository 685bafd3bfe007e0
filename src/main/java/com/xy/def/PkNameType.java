/*
 * Maps PK name colours to byte codes 0 to 3, each equal to its ordinal, and getType turns a code
 * back into its constant by array index.
 */
package com.xy.def;

/**
 * PK 相关参数类型
 *
 */
public enum PkNameType {
	/**
	 * 白名
	 */
	WHITE((byte) 0),
	/**
	 * 灰名
	 */
	GRAY((byte) 1),
	/**
	 * 黄名
	 */
	YELLOW((byte) 2),
	/**
	 * 红名
	 */
	RED((byte) 3);

	private byte value;
	static PkNameType[] values;
	static {
		PkNameType[] ss = values();
		values = new PkNameType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}

	PkNameType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static PkNameType getType(int type) {
		// There is no range check, so a code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return values[type];
	}
}
