/*
 * Buff effect types with sparse short codes: flat effects in 0x1..0x15, percentage effects in
 * 0x65..0x78, and two damage rates at 0x12f and 0x130. A static block builds a short-keyed Trove
 * map and refuses repeated codes. getType resolves codes through that map.
 */
package com.xy.def;

import gnu.trove.map.hash.TShortObjectHashMap;

public enum BuffType {
	NONE(                    (short)0x0),
	
	DecHp(                   (short)0x1),// 减HP
	AddHp(                   (short)0x2),// 加HP
	Numb(                    (short)0x5),// 麻痹（禁走）
	DecAc(                   (short)0x6),// 减防
	AddHpMax(                (short)0x7),// 加HP上限
	AddMp(                   (short)0x9),// 加MP
	Vertigo(                 (short)0xa),// 晕眩（禁止攻击）
	AddDc(                   (short)0xc),// 加攻
	AddAc(                   (short)0xe),// 加防
	AddMc(                   (short)0x10),// 加魔
	AddMac(                  (short)0x12),// 加魔防
	AddSc(                   (short)0x14),// 加道术
	AddHit(                  (short)0x15),// 加命中
	
	/**
	 * Each percentage variant equals its flat counterpart plus 0x64, e.g. AddDc 0xc becomes
	 * AddDcRate 0x70; Numb, Vertigo and AddHit have no such variant.
	 */
	DecHpRate(               (short)0x65),// 减HP百分比
	AddHpRate(               (short)0x66),// 加HP百分比
	DecAcRate(               (short)0x6a),// 减防百分比
	AddHpMaxRate(            (short)0x6b),// 加HP上限百分比
	AddMpRate(               (short)0x6d),// 加MP百分比
	AddDcRate(               (short)0x70),// 加攻百分比
	AddAcRate(               (short)0x72),// 加防百分比
	AddMcRate(               (short)0x74),// 加魔百分比
	AddMacRate(              (short)0x76),// 加魔防百分比
	AddScRate(               (short)0x78),// 加道术百分比
	DamageRate(              (short)0x12f),//伤害加成，百分比
	DamageAntiRate(          (short)0x130),//伤害减免, 百分比
	;

	static TShortObjectHashMap<BuffType> valuesMap = new TShortObjectHashMap<BuffType>(
			BuffType.values().length);

	static {
		for (BuffType type : BuffType.values()) {
			if (valuesMap.containsKey(type.getValue())) {
				throw new IllegalArgumentException(
						"duplicate type.getValue()=" + type.getValue());
			}
			valuesMap.put(type.getValue(), type);
		}
	}

	private short value;

	private BuffType(short value) {
		this.value = value;
	}

	public short getValue() {
		return value;
	}

	public static BuffType getType(int buffType) {
		// Narrows to 16 bits first, so 65537 looks up 1 (DecHp); a code with no constant, such as
		// 3, throws IllegalArgumentException.
		BuffType ret = valuesMap.get((short) buffType);
		if (ret != null)
			return ret;
		else
			throw new IllegalArgumentException();
	}

}
