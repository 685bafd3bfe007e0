/*
 * Gives teleport causes byte codes 0 to 6 that match declaration order, and getType looks up a
 * code by indexing a copy of values().
 */
package com.xy.def;

/**
 * 传送的类型
 *
 */
public enum TeleportationType {
	/**
	 * 无
	 */
	NONE((byte) 0),
	/**
	 * 坐标传送
	 */
	COORDINATE_TELE((byte) 1),
	/**
	 * NPC传送
	 */
	NPC_TELE((byte) 2),
	/**
	 * GM指令传送
	 */
	GM_CMD_TELE((byte) 3),
	/**
	 * 活动传送
	 */
	ACTIVITY_TELE((byte) 4),

	/**
	 * 行为不一致传送
	 */
	INCONFORMITY_TELE((byte) 5),


	/**
	 * 活动结束时传送
	 */
	ACTIVITY_DUE_TELE((byte) 6);

	static TeleportationType[] values;

	static {
		TeleportationType[] nt = values();
		values = new TeleportationType[nt.length];
		// The copy keeps declaration order, so values[6] is ACTIVITY_DUE_TELE; inserting a
		// constant mid-list would shift the lookup of every later code.
		System.arraycopy(nt, 0, values, 0, nt.length);
	}

	private byte value;

	TeleportationType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static TeleportationType getType(int category) {
		// A code outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		TeleportationType ret = values[category];
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
