/*
 * Equipment slots whose byte values equal their positions 0x0..0xd, so getType indexes a cached
 * copy of values() directly.
 */
package com.xy.def;

public enum EquipPlace
{
	RAIN_HAT(       (byte)0x0),
	HELMET(      (byte)0x1),
	NECKLACE(    (byte)0x2),
	MEDAL(       (byte)0x3),
	WEAPON(      (byte)0x4),
	CLOTHES(     (byte)0x5),
	CALL_LEFT(    (byte)0x6),
	CALL_RIGHT(   (byte)0x7),
	RING_LEFT(    (byte)0x8),
	RING_RIGHT(   (byte)0x9),
	TACTICS(     (byte)0xa),
	GODSTONE(    (byte)0xb),
	BOOTS(       (byte)0xc),
	BELT(        (byte)0xd),
	;
	

	static EquipPlace[] values;
	static{
		EquipPlace[] ss = EquipPlace.values();
		values = new EquipPlace[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}
	
	private byte value;
	
	EquipPlace(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Indexes by position; anything outside 0..13 throws ArrayIndexOutOfBoundsException rather
	 * than returning null.
	 */
	public static EquipPlace getType(int type) {
		return values[type];
	}
	
	
}
