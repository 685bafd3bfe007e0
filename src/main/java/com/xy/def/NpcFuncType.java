package com.xy.def;

import gnu.trove.map.hash.TIntObjectHashMap;

/**
 * NPC 相关参数功能类型
 *
 */
public enum NpcFuncType {

	// 通讯 
	NONE(0),
	Conversation(1),// 与Npc对话
	NobilityRank(2),//爵位修改
	// 传送类型
	Teleportation(101), // 传送
	// 公会类型
	CreateGuild(201), // 公会创建
	// 奖励类型
	GetReward(301), // 领取奖励
	// 装备类型
	EquipRecover(401), // 装备回收
	StrengthenEquip(501), // 装备强化
	CriticalEquip(502), // 装备暴击
	Refining(503), // 装备精炼
	LuckEquep(504), // 装备幸运
	ForgeEquip(601), // 装备锻造
	// 属性类型
	BestReset(701), // 洗点
	// 兑换类型：
	CoinExchange(801), // 货币兑换(富可敌国 随人嫁)
	SpecialRingExchange(802), // 一技（五佳）戒指兑换
	HighSpecialRingExchange(803), // 二技（五佳）戒指兑换
	// 回收
	GodpointRecover(901), // 神位回收
	// 技能四
	SkillLevelFour(1001),// 技能4
	// 商店
	ShowGoodsList(1101), //展示商品
	BuyItem(1102),//购买道具
	SaleItem(1103),//出售装备
	// 仓库
	GetAllItemWare(1201),//获取仓库物品
	MoveToWare(1202),//放入仓库
	MoveToBag(1203),//取回仓库
	ArrangeWare(1204),//整理
	;

	/**
	 * Codes are sparse and grouped by hundreds (101, 201 up to 1204), so lookup goes through a map
	 * rather than an array index.
	 */
	static TIntObjectHashMap<NpcFuncType> valuesMap = new TIntObjectHashMap<>(values().length);

	static {
		// A repeated code fails class initialization, so each new constant needs an unused number.
		for (NpcFuncType type : values()) {
			if (valuesMap.containsKey(type.getValue())) {
				throw new IllegalArgumentException("duplicate type.getValue()=" + type.getValue());
			}
			valuesMap.put(type.getValue(), type);
		}
	}

	private int value;

	NpcFuncType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * A code with no constant throws IllegalArgumentException; 0 returns NONE.
	 */
	public static NpcFuncType getType(int buffType) {
		NpcFuncType ret = valuesMap.get(buffType);
		if (ret != null)
			return ret;
		throw new IllegalArgumentException();
	}
}
