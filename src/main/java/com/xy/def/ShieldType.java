/*
 * Gives refusal settings byte codes 0 to 4, each equal to its ordinal, so getType turns a stored
 * code back into a constant by indexing a copy of values().
 */
package com.xy.def;

/**
 * 拒绝类型
 *
 */
public enum ShieldType {
	/**
	 * 什么都不拒绝
	 */
	NONE((byte) 0),
	/**
	 * 拒绝队伍邀请
	 */
	TEAM_INVITE((byte) 1),
	/**
	 * 拒绝公会邀请
	 */
	GUILD_INVITE((byte) 2),
	/**
	 * 拒绝好友邀请
	 */
	FRIEND_INVITE((byte) 3),
	/**
	 * 拒绝陌生人聊天
	 */
	STRANGER_CHAT((byte) 4),;

	static ShieldType[] values;

	static {
		ShieldType[] nt = values();
		values = new ShieldType[nt.length];
		System.arraycopy(nt, 0, values, 0, nt.length);
	}

	private byte value;

	ShieldType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static ShieldType getType(int category) {
		// A code outside 0 to 4 throws ArrayIndexOutOfBoundsException here rather than
		// IllegalArgumentException.
		ShieldType ret = values[category];
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
