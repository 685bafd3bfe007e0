/*
 * Monster behaviour kinds with byte values equal to positions 0..4, looked up by indexing a cached
 * copy of values().
 */
package com.xy.def;

public enum MonsterType
{
	NONE(         (byte)0x0),
	POSITIVE(      (byte)0x1),//主动
	PASSSIVE(       (byte)0x2),//被动
	CALL(     			(byte)0x3),//召唤
	VISIBILITY(     (byte)0x4),//变身
	;
	
	static MonsterType[] values;
	static{
		MonsterType[] ss = MonsterType.values();
		values = new MonsterType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}
	
	private byte value;
	
	MonsterType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Values outside 0..4 throw ArrayIndexOutOfBoundsException.
	 */
	public static MonsterType getType(int type) {
		return values[type];
	}	
}
