package com.xy.def;

/**
 * NPC 相关功能类型
 *
 */
public enum NpcType {
	/**
	 * NPC 对话
	 */
	CONVERSATIONS((byte) 0),
	/**
	 * NPC 传送(场景,位置)
	 */
	TRANSFER((byte) 1),
	/**
	 * NPC 创建公会
	 */
	CREATE_GUILD((byte) 2),
	/**
	 * NPC 奖励
	 */
	AWARD((byte) 3),
	/**
	 * NPC 装备回收
	 */
	EQUIPMENT_RECYCLING((byte) 4),
	/**
	 * NPC 装备 强化、暴击、精炼、幸运
	 */
	EQUIPMENT_STRENGTHEN((byte) 5),
	/**
	 * NPC 装备 锻造
	 */
	EQUIPMENT_FORGE((byte) 6),

	/**
	 * NPC 洗点
	 */
	ATTRIBUTE_RESET((byte) 7),

	/**
	 * NPC 戒指兑换
	 */
	ITEMS_EXCHANGE((byte) 8),

	/**
	 * NPC 神力值回收
	 */
	GOD_DOMAIN_RECYCLING((byte) 9),
	/**
	 * NPC 四级技能
	 */
	SKILL4((byte) 10),
	/**
	 * NPC贩卖商店
	 */
	SHOP((byte) 11),
	/**
	 * NPC仓库
	 */
	WARE((byte) 12);

	/**
	 * getType indexes this copy by value, which works only while each value equals its declaration
	 * position, e.g. TRANSFER is 1 at index 1.
	 */
	static NpcType[] values;

	static {
		NpcType[] nt = values();
		values = new NpcType[nt.length];
		System.arraycopy(nt, 0, values, 0, nt.length);
	}

	private byte value;

	NpcType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * A category below 0 or above 12 throws ArrayIndexOutOfBoundsException rather than
	 * IllegalArgumentException.
	 */
	public static NpcType getType(int category) {
		NpcType ret = values[category];
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
