/*
 * Announcement types keyed by byte value, running from the custom type through marquee broadcasts
 * to system notices. At class load the static block fills a byte-keyed Trove map and stops on any
 * repeated value. getType resolves a number through that map.
 */
package com.xy.def;

import gnu.trove.map.hash.TByteObjectHashMap;

public enum AnnouType {
	CUSTOM((byte)0),
	
	//GM公告
	MARQUEE_EQUIP_HIGH_QUALITY_GET((byte)1),//装备高品质获得公告;1
	MARQUEE_MONSTER_BOSS_APPLEAR((byte)2),//BOSS刷新提示;2
	PAY_CARD_MONTH((byte)3),//领取月卡返利;3
	MARQUEE_PLAYER_TOP_ONLINE((byte)4),//玩家上线站桩;4
	MARQUEE_SHABAK_OWNER_ONLINE((byte)5),//沙城主回城;5
	MARQUEE_SHABAK_ADVANCE((byte)6),//沙城战预告;6
	MARQUEE_SHABAK_START((byte)7),//沙城战开始;7
	MARQUEE_SHABAK_END((byte)8),//沙城战结束;8
	MARQUEE_PLAYER_KILLED((byte)9),//同屏击杀玩家公告;9
	MARQUEE_EQUIP_LUCKY_HIGHEST((byte)10),//幸运值最大公告;10
	MARQUEE_EQUIP_QUALITY_HIGHEST((byte)11),//品质最高提示;11
	MARQUEE_EQUIP_REFINING((byte)12),//高品质装备精炼(品质达到红口）;12
	MARQUEE_GAME_COPY_SPECIAL_ENTEN((byte)13),//特殊副本进入公告;13
	MARQUEE_MONSTER_KILLED((byte)14),//BOSS被击杀提示;14
	
	//系统提示
	MARQUEE_WARRING_PERIODS_START((byte)15),//鹿鼎之战;15
	MARQUEE_SCRAMBLE_EXP_START((byte)16),//火龙经验启动提示;16
	MARQUEE_MONSTER_SIEGE_START((byte)17),//精元兽启动提示;17
	MARQUEE_SCRAMBLE_BOSS_START((byte)18),//火龙BOSS活动启动提示;
	MARQUEE_SERVER_MAINTENANCE((byte)19),//游戏即将马上维护;
	MARQUEE_SHABAK_ING((byte)20),//沙城战进行中;
	MARQUEE_SHABAK_ENDNO((byte)21),//沙城战结束，没成功
	
	SYSTEM_GETEXP((byte)22),	//增加经验
	SYSTEM_CHANGEATTMODEL((byte)23),//攻击模式切换
	SYSTEM_GETITEM((byte)24),
	SYSTEM_GETBUFF((byte)25),
	SYSTEM_TOXICATION((byte)26),
	SYSTEM_EQUIP_RECOVERY((byte)27),
	SYSTEM_EQUIP_WISH_SUCESS((byte)28),
	SYSTEM_EQUIP_WISH_FAIL((byte)29),
	SYSTEM_HEROOFDEER_ACTIVITY((byte)30),
	SYSTEM_ADD_UNBIND((byte)31),
	
	SYSTEM_DIVINE_NUM((byte)32),//增加神力
	
	;
	
	/**
	 * Declared before the static block, so textual initialization order creates the map before the
	 * loop fills it; enum constants are created earlier still, so values() is ready.
	 */
	static TByteObjectHashMap<AnnouType> valuesMap = new TByteObjectHashMap<AnnouType>(
			AnnouType.values().length);
	
	static {
		for (AnnouType type : AnnouType.values()) {
			// A repeated value throws during class initialization, which surfaces as
			// ExceptionInInitializerError, so two constants can never quietly share a byte.
			if (valuesMap.containsKey(type.getValue())) {
				throw new IllegalArgumentException(
						"duplicate type.getValue()=" + type.getValue());
			}
			valuesMap.put(type.getValue(), type);
		}
	}
	
	private byte value;
	
	private AnnouType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
	
	public static AnnouType getType(int type)
	{
		// The int is narrowed to its low 8 bits first, e.g. getType(257) looks up 1 and gives
		// MARQUEE_EQUIP_HIGH_QUALITY_GET; a missing key yields null and throws below.
		AnnouType ret = valuesMap.get((byte)type);
		if (ret != null)
			return ret;
		else
			throw new IllegalArgumentException();
	}
}
