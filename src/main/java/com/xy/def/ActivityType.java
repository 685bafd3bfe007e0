/*
 * Activity categories whose byte values equal their declaration positions 0x0..0xb, so getType can
 * index the cached array directly by value.
 */
package com.xy.def;

public enum ActivityType {
	NONE((byte)0x0),
	SHABAK((byte)0x1),
	WARRING_PERIODS((byte)0x2),//鹿中求鼎
	WISHING_TREE((byte)0x3),
	PAY_WELFARE((byte)0x4),
	PAY_REWARD((byte)0x5),
	LEVELUP_REWARD((byte)0x6),
	SCRAMBLE_EXP((byte)0x7),
	MONSTER_SIEGE((byte)0x8),
	SCRAMBLE_BOSS((byte)0x9),
	DAILY_ATTENDANCE((byte)0xa),//每日签到
	GAME_SHARE((byte)0xb),
	;
	
	/** index到对象的映射，加速查表 */
	static ActivityType[] values;
	static{
		// values() returns a fresh array on each call, so copying it once here lets getType index
		// without allocating.
		ActivityType[] pt = ActivityType.values();
		values = new ActivityType[pt.length];
		System.arraycopy(pt, 0, values, 0, pt.length);
	}
	
	private byte value;
	
	private ActivityType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
	
	public static ActivityType getType(int category)
	{
		// An index outside 0..11, including a negative one, throws ArrayIndexOutOfBoundsException
		// from this array access.
		ActivityType ret = values[category];
		if (ret != null)
			return ret;
		else
			throw new IllegalArgumentException();
	}
}
