/*
 * Item use effects with byte values equal to positions 0x0..0xa; getType indexes a cached copy of
 * values() by that number.
 */
package com.xy.def;

public enum ItemEffectType
{
	NONE(       (byte)0x0),
	EXP(        (byte)0x1),//经验
	LUCK(       (byte)0x2),//幸运值
	TRANSFER(   (byte)0x3),//传送
	CURRENCY(   (byte)0x4),//货币
	RED_NAME_CLEAR(  (byte)0x5),//红名消除
	POTION(        (byte)0x6),//药剂，增强buff类似神水等
	SPECIAL_ID(        (byte)0x7),//获得特殊id，如申请创建gm，创建行会
	RING_SKILL(        (byte)0x8),//千里火技能
	RING_BUFF(        (byte)0x9),//千里火buff
	DROP(        (byte)0xa),//掉落包
	;

	static ItemEffectType[] values;
	static{
		ItemEffectType[] ss = ItemEffectType.values();
		values = new ItemEffectType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}
	
	private byte value;
	
	ItemEffectType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Valid only for 0..10, e.g. getType(10) gives DROP, while 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ItemEffectType getType(int type) {
		return values[type];
	}	
}
