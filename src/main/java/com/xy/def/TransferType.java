/*
 * Gives transfer kinds byte codes 0 to 2, each equal to its ordinal, so getType finds a constant
 * by indexing a copy of values().
 */
package com.xy.def;

/**
 * 传送类型
 *
 */
public enum TransferType {
	/**
	 * 非传送
	 */
	NONE((byte) 0),
	/**
	 * 本区域坐标传送
	 */
	LOC_TRANSFER((byte) 1),
	/**
	 * 场景传送
	 */
	MAP_TRANSFER((byte) 2),
	;
	static TransferType[] values;
	static {
		TransferType[] pt = values();
		values = new TransferType[pt.length];
		System.arraycopy(pt, 0, values, 0, pt.length);
	}
	private byte value;

	TransferType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static TransferType getType(int category) {
		// A negative code, or one of 3 or more, throws ArrayIndexOutOfBoundsException.
		TransferType ret = values[category];
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
