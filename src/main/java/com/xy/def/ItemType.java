/*
 * Item categories keyed by short code in groups: equipment at 0x64..0x6f, consumables at
 * 0x14..0x19, skill books at 0x1e..0x1f, and further groups up to 0x3e. A static block loads each
 * code into a short-keyed Trove map and rejects repeats at class load. getType resolves codes
 * through that map, and getEquipPlace maps equipment categories onto EquipPlace slots.
 */
package com.xy.def;

import gnu.trove.map.hash.TShortObjectHashMap;

public enum ItemType {

	NONE(             (short)0x0),
	
	/** 装备类型*/
	WEAPON(               (short)0x64),//"武器"
	CLOTHES(              (short)0x65),//战甲
	HELMET(               (short)0x66),//头盔
	CALL(                 (short)0x67),// 猎魔铃
	NECKLACE(             (short)0x68),//项链
	RING(                 (short)0x69),//戒指
	MEDAL(                (short)0x6a),//勋章
	BELT(                 (short)0x6b),//腰带
    BOOTS(                (short)0x6c),//鞋子
    TACTICS(              (short)0x6d),
    GODSTONE(             (short)0x6e),
    RAIN_HAT(				(short)0x6f),//斗笠
    
    /** 道具类型*/
    RECOVER_MEDIC(        (short)0x14),//"复活药"
    BLESSING_OIL(         (short)0x15),//"祝福油"
    BUUF_MEDIC(           (short)0x16),// 药水
    EXP_MEDIC(            (short)0x17),// 经验药
    PK_DOWN(              (short)0x18),// 释放凶气
    CURRENCY(				(short)0x19), //货币
    
    /** 技能类型*/
    SKILLBOOK(            (short)0x1e),// "功法卷"
    SKILLBOOK_UP(         (short)0x1f),// "功法卷·升"
    
    /** 固定类型*/
    MAKE_MAT(             (short)0x28),// "合成材料"
    ENCHANCE_STONE(       (short)0x29),// "宝石材料"
    											
    /** 变身*/
    VISIBILITY(           (short)0x32),//"变身卡"
    GUILD_CREATE(    		(short)0x33), // 行会创建牌
    
    /** 传送*/
    TRANSFER(				(short)0x3c), // 飞行神翼
    MAP_TICKET(			(short)0x3d), // 地图传送券
    
    /** 卷 */
    CRIT_SCROLL(			(short)0x3e), // 决意之魂
    ;
    
	static TShortObjectHashMap<ItemType> valuesMap = new TShortObjectHashMap<ItemType>(
			ItemType.values().length);

	static {
		for (ItemType type : ItemType.values()) {
			if (valuesMap.containsKey(type.getValue())) {
				throw new IllegalArgumentException(
						"duplicate type.getValue()=" + type.getValue());
			}
			valuesMap.put(type.getValue(), type);
		}
	}

	private short value;

	private ItemType(short value) {
		this.value = value;
	}

	public short getValue() {
		return value;
	}

	public static ItemType getType(int itemType) {
		// Casts to short first, so 65636 resolves to 0x64 and gives WEAPON; a code with no
		// constant, like 0x1a, throws IllegalArgumentException.
		ItemType ret = valuesMap.get((short) itemType);
		if (ret != null)
			return ret;
		else
			throw new IllegalArgumentException();
	}
	
	public EquipPlace getEquipPlace() {
		// Starts at WEAPON and the default branch keeps it, so any non-equipment category such as
		// CURRENCY also returns WEAPON; the result alone can't show whether a type is equipment.
		EquipPlace ret = EquipPlace.WEAPON;
		switch (this) {
		case WEAPON:
			ret = EquipPlace.WEAPON;
			break;
		case CLOTHES:
			ret = EquipPlace.CLOTHES;
			break;
		case HELMET:
			ret = EquipPlace.HELMET;
			break;
		// Two-slot categories always map to the left slot; CALL_RIGHT and RING_RIGHT are never
		// returned here.
		case CALL:
			ret = EquipPlace.CALL_LEFT;
			break;
		case NECKLACE:
			ret = EquipPlace.NECKLACE;
			break;
		case RING:
			ret = EquipPlace.RING_LEFT;
			break;
		case MEDAL:
			ret = EquipPlace.MEDAL;
			break;
			
		case BELT:
			ret = EquipPlace.BELT;
		break;
		case BOOTS:
			ret = EquipPlace.BOOTS;
		break;
		case TACTICS:
			ret = EquipPlace.TACTICS;
		break;
		case GODSTONE:
			ret = EquipPlace.GODSTONE;
		break;
		case RAIN_HAT:
			ret = EquipPlace.RAIN_HAT;
		break;
		default:
			break;
		}
		return ret;
	}

}
