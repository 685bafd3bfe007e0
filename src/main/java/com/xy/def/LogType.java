/*
 * Log record kinds with byte codes, resolved two ways: getType(int) by declaration position in a
 * cached copy of values(), and getType(String) from a textual event code. Code 23 is unused, and
 * RINGEXCH reuses ITEM's code 15; unlike the map-based enums, nothing here checks for repeated
 * codes.
 */
package com.xy.def;

public enum LogType {
	NONE(     		(byte)0),
	PAY(			(byte)1),		//注资
	ACC(     		(byte)2),		//角色登录
	TOKEN_RED(	(byte)3),		//元宝红利
	ONLINE(				(byte)4),		//在线
	LOGOUT(     	(byte)5),		//登出
	DIE( 			(byte)6),		//角色死亡
	RELIVE(     	(byte)7),		//角色复活
	EXP(     			(byte)8),		//经验
	LEVREWARD(    (byte)9),		//升级奖励
	PAYREWARD(    (byte)10),	//充值奖励
	WISHTREE(    	(byte)11),	//许愿树
	TRADE(    		(byte)12),	//交易
	STALL(    		(byte)13),	//摊位交易
	MONDROP(    	(byte)14),	//怪物掉落	
	ITEM(    			(byte)15),	//元宝添加 金币添加 物品 添加
	RECOVER(    	(byte)16),	//神秘炼金
	RESET(    		(byte)17),	//洗极品属性
	LUCKNEK(    	(byte)18),	//增加装备幸运值
	FORGE(    		(byte)19),	//锻造
	CRIT(    			(byte)20),	//暴击
	STREN(    		(byte)21),	//强化
	REFIN(    		(byte)22),	//精炼
	NPCTEL(    		(byte)24),	//NPC传送
	
	
	RINGEXCH(    	(byte)15),//戒指选择授勋
	
	;
	
	/** index到对象的映射，加速查表 */
	static LogType[] values;
	static{
		LogType[] gt = LogType.values();
		values = new LogType[gt.length];
		System.arraycopy(gt, 0, values, 0, gt.length);
	}
	
	private byte value;
	
	private LogType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
	
	public static LogType getType(int category)
	{
		// Indexes by position, not by byte value: positions match codes only up to REFIN (22), so
		// getType(23) gives NPCTEL (code 24) and getType(24) gives RINGEXCH.
		LogType ret = values[category];
		if (ret != null)
			return ret;
		else
			throw new IllegalArgumentException();
	}
	
	/**
	 * An unmatched code returns null, and a null argument throws NullPointerException from the
	 * string switch. NONE, PAY, ONLINE, STALL, MONDROP and RINGEXCH have no textual code here.
	 */
	public static LogType getType(String code) {
		LogType ret = null;
		switch (code) {
		case "roleLogin":
			ret = ACC;
			break;
		case "logout":
			ret = LOGOUT;
			break;
		case "onDie":
			ret = DIE;
			break;
		case "relive":
			ret = RELIVE;
			break;
		case "addExp":
			ret = EXP;
			break;	
		case "lvAwardGet":
			ret = LEVREWARD;
			break;
		case "rechargeExchange":
			ret = PAYREWARD;
			break;
		case "wishTree":
			ret = WISHTREE;
			break;
		case "confirmTrade":
			ret = TRADE;
			break;		
		case "bestReset":
			ret = RESET;
			break;		
		case "luckEquip":
			ret = LUCKNEK;
			break;		
		case "recover":
			ret = RECOVER;
			break;	
		case "forgeEquip":
			ret = FORGE;
			break;
		case "criticalEquip":
			ret = CRIT;
			break;
		case "strengthen":
			ret = STREN;
			break;	
		case "refiningEquip":
			ret = REFIN;
			break;	
		case "npcFuncTeleportation":
			ret = NPCTEL;
			break;	
				
		case "redToken":
			ret = TOKEN_RED;
			break;	
		case "redItem":
			ret = ITEM;
			break;	
		
		}
		
		return ret;
	}
}
