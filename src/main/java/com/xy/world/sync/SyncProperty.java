/*
 * Property ids sent as key "i" by the sync classes. All values are distinct and fall into four
 * groups: 1 to 50, 100 to 111, 200 and 999. Classes such as IntSync, LongSync or FloatSync take
 * any id from their caller, while the bag, body-equipment and equip syncs each fix their own id
 * from this table.
 */
package com.xy.world.sync;

public class SyncProperty {

	/**
	 * First group, 1 to 50, with one id per value; a new id here must not reuse a taken number,
	 * because the receiver tells updates apart only by this value.
	 */
	public static final int SYNC_POSITION 			= 1; // 位置
	public static final int SYNC_DIRECTION 			= 2; // 方向
	public static final int SYNC_SPEED 				= 3; // 速度
	public static final int SYNC_STATE 				= 4; // 状态
	public static final int SYNC_DIAMOND 			= 5; // 钻石-总共
	public static final int SYNC_DIAMOND_UNBIND 	= 6; // 钻石-非绑定
	public static final int SYNC_DIAMOND_BIND 		= 7; // 钻石-绑定
	public static final int SYNC_GOLD 				= 8; // 铜币
	public static final int SYNC_SLIVER 			= 9; // 银两
	public static final int SYNC_ADMANT 			= 10; //灵石
	public static final int SYNC_PRESTIGE 			= 11; //声望
	public static final int SYNC_GODPOINT 			= 12;//天命
	public static final int SYNC_EXP 				= 13; // 经验
	public static final int SYNC_RECHARGE 			= 14; // 充值
	public static final int SYNC_NAME 				= 15; // 名字
	public static final int SYNC_LEVEL 				= 16; // 等级
	public static final int SYNC_HP 				= 17; // 血值
	public static final int SYNC_HPMAX 				= 18; // 血值最大
	public static final int SYNC_MP 				= 19; // 魔法值
	public static final int SYNC_MPMAX 				= 20; //魔法值最大
	/**
	 * Attack, defence and magic stats come as min/max pairs, with the min id always one below the
	 * max, running from 21 to 30.
	 */
	public static final int SYNC_DC_MIN 			= 21; //物攻下限
	public static final int SYNC_DC_MAX 			= 22; //物攻上限
	/**
	 * The pairs from here to 30 carry no comment, and follow the same min-then-max numbering as
	 * the DC pair above.
	 */
	public static final int SYNC_AC_MIN 			= 23;
	public static final int SYNC_AC_MAX 			= 24;
	public static final int SYNC_MC_MIN 			= 25;
	public static final int SYNC_MC_MAX 			= 26;
	public static final int SYNC_MAC_MIN 			= 27;
	public static final int SYNC_MAC_MAX 			= 28;
	public static final int SYNC_SC_MIN 			= 29;
	public static final int SYNC_SC_MAX 			= 30;
	public static final int SYNC_HIT 				= 31; //命中率
	public static final int SYNC_DEX 				= 32; //躲避
	public static final int SYNC_LUCK 				= 33; //幸运
	public static final int SYNC_CURSE 				= 34; //诅咒
	public static final int SYNC_MAGIC_HIT 			= 35; //魔法命中
	public static final int SYNC_MAGIC_DEX 			= 36; //魔法躲避
	public static final int SYNC_HP_UPDATE 			= 37;//HP恢复效果
	public static final int SYNC_MP_UPDATE 			= 38;//MP恢复效果
	public static final int SYNC_ALIVE 				= 39;//死亡/复活标志。ALL
	public static final int SYNC_STALL_STATUE 		= 40;//摆摊状态
	public static final int SYNC_COMBATING 			= 41;//是否处于战斗状态
	public static final int SYNC_PK_VALUE 			= 42;//PK值
	public static final int SYNC_PK_NAME_TYPE 		= 43;//PK名称类型
	public static final int SYNC_COMBAT_MODE 		= 44;//PK模式
	public static final int SYNC_SERVER_CONTROL 	= 45;//服务器驱动
	public static final int SYNC_SAFE_AREA 			= 46;//安全区 0不是 1是
	public static final int SYNC_POISON_DEX 		= 47;//毒性躲避
	public static final int SYNC_HP_RECOVER 		= 48;//HP恢复
	public static final int SYNC_MP_RECOVER 		= 49;//MP恢复
	public static final int SYNC_CRIT_UPDATE 		= 50;//暴击更新

	/**
	 * A second range starts at 100; EquipSync always sends this id.
	 */
	public static final int SYNC_EQU 				= 100;	//装备
	public static final int SYNC_NEXT_POSITION 		= 101; // 下个位置
	public static final int SYNC_CAN_ATTACKED 		= 102; // 可否被攻击 死亡搜尸体.保护模式
	public static final int SYNC_MAPID 				= 103; //地图id
	public static final int SYNC_ITEM 				= 104; //物品更新
	/**
	 * BagGridSync always sends this id with type SYNC_TYPE_BAGGRID.
	 */
	public static final int SYNC_BAGS 				= 105; //背包格子更新
	/**
	 * EquipBodySync always sends this id with type SYNC_TYPE_EQUIP_BODY.
	 */
	public static final int SYNC_EQUIPBODY 			= 106; //身上的装备更新
	public static final int SYNC_SKILLLIST 			= 107; //技能列表更新
	public static final int SYNC_SHOUT 				= 108; //弹出喊话信息
	public static final int SYNC_SERVER_EQU 		= 109; //服务器专用装备更新
	public static final int SYNC_SERVER_UNEQU 		= 110; //服务器专用取下装备更新
	public static final int SYNC_GOMAP 				= 111; // 显示走往
	
	/**
	 * 200 stands alone between the second range and 999.
	 */
	public static final int SYNC_GUILD_CHANGE 		= 200; // 行会变动
	/**
	 * 999 sits apart from every other range.
	 */
	public static final int SYNC_BATTLE_VALUE 		= 999; //战斗力
}
