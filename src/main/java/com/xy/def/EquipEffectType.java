/*
 * Equipment special effects with byte codes 0..8. getType resolves them through a byte-keyed Trove
 * map, which the static block fills at class load and which fails on a repeated code.
 */
package com.xy.def;

import gnu.trove.map.hash.TByteObjectHashMap;

public enum EquipEffectType {
	NONE(                    (byte)0x0),
	
	Amulet(                  (byte)0x1),// 护身符
	Numb(                    (byte)0x2),// 麻痹戒指
	Relive(                  (byte)0x3),// 复活戒指
	Hide(   				 (byte)0x4),// 隐身戒指
	Transfer(                (byte)0x5),// 定位猎魔铃
	Defence(                 (byte)0x6),// 守护者
	SecKill(                 (byte)0x7),// 诛仙
	Fire(                 	 (byte)0x8),// 烈焰
	
	;

	static TByteObjectHashMap<EquipEffectType> valuesMap = new TByteObjectHashMap<EquipEffectType>(
			EquipEffectType.values().length);

	static {
		for (EquipEffectType type : EquipEffectType.values()) {
			if (valuesMap.containsKey(type.getValue())) {
				throw new IllegalArgumentException(
						"duplicate type.getValue()=" + type.getValue());
			}
			valuesMap.put(type.getValue(), type);
		}
	}

	private byte value;

	private EquipEffectType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static EquipEffectType getType(int buffType) {
		// The int is cast to byte, so 264 wraps to 8 and gives Fire; a code with no constant, such
		// as 9, yields null from the map and throws IllegalArgumentException.
		EquipEffectType ret = valuesMap.get((byte) buffType);
		if (ret != null)
			return ret;
		else
			throw new IllegalArgumentException();
	}

}
