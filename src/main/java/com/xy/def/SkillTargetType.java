/*
 * Gives skill target groups byte codes 0 to 4, each equal to its ordinal, and getType resolves a
 * code by indexing a copy of values().
 */
package com.xy.def;

public enum SkillTargetType {

	/**
	 * 无
	 */
	NONE((byte) 0),

	/**
	 * 敌方
	 */
	ENEMY((byte) 1),

	/**
	 * 友方
	 */
	FRIEND((byte) 2),

	/**
	 * 自身
	 */

	SELF((byte) 3),
	/**
	 * 全屏
	 */
	ALL((byte) 4),;

	static SkillTargetType[] values;
	static {
		SkillTargetType[] ss = values();
		values = new SkillTargetType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}

	private byte value;

	SkillTargetType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static SkillTargetType getType(int type) {
		// Any code outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return values[type];
	}
}
