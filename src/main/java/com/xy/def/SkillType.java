/*
 * Gives skill kinds, from targeted to passive, byte codes 0 to 4 that match declaration order, so
 * getType can index a copy of values().
 */
package com.xy.def;

public enum SkillType {

	/**
	 * 无
	 */
	NONE((byte) 0),

	/**
	 * 指向性技能(单体技能)
	 */
	TARGET((byte) 1),

	/**
	 * 地点技能
	 */
	GROUND((byte) 2),

	/**
	 * 召唤技能
	 */
	SUMMON((byte) 3),

	/**
	 * 被动技能
	 */

	PASSIVE((byte) 4),

	;

	static SkillType[] values;
	static {
		SkillType[] ss = values();
		values = new SkillType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}

	private byte value;

	SkillType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static SkillType getType(int type) {
		// A code from 0 to 4 always yields a constant, and any other code throws
		// ArrayIndexOutOfBoundsException.
		return values[type];
	}

}
