/*
 * Gives teleport restriction kinds byte codes 0 to 7, each equal to its ordinal, and getType
 * resolves a code by using it as an index into a copy of values().
 */
package com.xy.def;

/**
 * 传送的限制类型
 *
 */
public enum TeleportationLimitType {
	/**
	 * 无限制
	 */
	NONE((byte) 0),
	/**
	 * 等级限制
	 */
	LEVEL_LIMIT((byte) 1),
	/**
	 * 传送令消耗
	 */
	TOKEN_CONSUME((byte) 2),
	/**
	 * 道具限制
	 */
	ITEM_LIMIT((byte) 3),
	/**
	 * 道具消耗
	 */
	ITEM_CONSUME((byte) 4),
	/**
	 * VIP等级限制
	 */
	VIP_LIMIT((byte) 5),

	/**
	 * 活动限制
	 */
	ACTIVITY_LIMIT((byte) 6),
	/**
	 * 公会限制
	 */
	GUILD_LIMIT((byte) 7);

	static TeleportationLimitType[] values;
	static {
		TeleportationLimitType[] nt = values();
		values = new TeleportationLimitType[nt.length];
		// Index i of the copy holds the constant whose code is i, e.g. values[5] is VIP_LIMIT.
		System.arraycopy(nt, 0, values, 0, nt.length);
	}
	private byte value;

	TeleportationLimitType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static TeleportationLimitType getType(int category) {
		// A code outside 0 to 7 throws ArrayIndexOutOfBoundsException before the null check is
		// reached.
		TeleportationLimitType ret = values[category];
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
