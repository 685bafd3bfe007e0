/*
 * Gives skill area shapes byte codes 0 to 4 in declaration order, and getType maps a code back to
 * its constant by array index.
 */
package com.xy.def;

/**
 * 技能形状类型
 *
 */
public enum SkillShapeType {

	/**
	 * 无
	 */
	NONE((byte) 0),

	/**
	 * 单体
	 */
	SINGLE((byte) 1),

	/**
	 * 矩形
	 */
	RECT((byte) 2),

	/**
	 * 扇形
	 */
	SECTOR((byte) 3),

	/**
	 * 圆形范围
	 */
	CIRCLE((byte) 4),

	;

	static SkillShapeType[] values;
	static {
		SkillShapeType[] ss = values();
		values = new SkillShapeType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}

	private byte value;

	SkillShapeType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static SkillShapeType getType(int type) {
		// There is no range check, so a code outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return values[type];
	}

}
