/*
 * Gives reward kinds byte codes in two bands, currencies from 1 to 10 and goods at 101 and 102.
 * Because the codes are not contiguous, getType uses a hash map that is built once at class load.
 * getName turns a kind into its display string.
 */
package com.xy.def;

import com.xy.D;

import gnu.trove.map.hash.TByteObjectHashMap;

/**
 * 奖励类型
 *
 */
public enum RewardType {

	NONE((byte) 0),
	// 货币
	DIAMOND((byte) 1),
	DIAMOND_UNBIND((byte) 2),
	DIAMOND_BIND((byte) 3),
	GOLD((byte) 4),
	SLIVER((byte) 5),
	ADMANT((byte) 6),
	PRESTIGE((byte) 7),
	GODPOINT((byte) 8),
	EXP((byte) 9),
	RECHARGE((byte) 10), // 充值

	// 道具
	ITEM((byte) 101),
	// 装备
	EQUIP((byte) 102),

	;

	static TByteObjectHashMap<RewardType> valuesMap = new TByteObjectHashMap<>(values().length);

	static {
		for (RewardType type : values()) {
			if (valuesMap.containsKey(type.getValue())) {
				throw new IllegalArgumentException("duplicate type.getValue()=" + type.getValue());
			}
			valuesMap.put(type.getValue(), type);
		}
	}

	private byte value;

	RewardType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static RewardType getType(int type) {
		// The int is narrowed to byte first, so only its low eight bits count: 357 becomes 101 and
		// returns ITEM, while 11 finds no entry and throws.
		RewardType ret = valuesMap.get((byte) type);
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}

	/**
	 * 获取翻译字符串
	 */
	public static String getName(int type) {
		// An unknown code throws IllegalArgumentException from getType before any name is looked
		// up.
		return getName(RewardType.getType(type));
	}

	/**
	 * 获取翻译字符串
	 */
	public static String getName(RewardType type) {
		String name = "";
		// Switching on a null type throws NullPointerException.
		switch (type) {
			case DIAMOND:
				name = D._T(D.coin_0002);
				break;
			case DIAMOND_UNBIND:
				name = D._T(D.coin_0003);
				break;
			case DIAMOND_BIND:
				name = D._T(D.coin_0004);
				break;
			case GOLD:
				name = D._T(D.coin_0005);
				break;
			case SLIVER:
				name = D._T(D.coin_0006);
				break;
			case ADMANT:
				name = D._T(D.coin_0007);
				break;
			case PRESTIGE:
				name = D._T(D.coin_0008);
				break;
			case GODPOINT:
				name = D._T(D.coin_0009);
				break;
			case EXP:
				name = D._T(D.coin_0010);
				break;
			case ITEM:
				name = D._T(D.coin_0011);
				break;
			case EQUIP:
				name = D._T(D.coin_0012);
				break;
			// NONE and RECHARGE have no case of their own and return the initial empty name.
			default:
				break;
		}
		return name;
	}
}
