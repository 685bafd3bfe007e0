/*
 * Holds the string keys for stored properties; nothing here reads or writes them. Most numbered
 * keys take the form "N_", and some extend a group as "N_1_" or "N_2_", so "6_", "25_" and "53_"
 * are leading substrings of their sub-keys. The rest use a word as the value, often equal to the
 * field name. Two constants sharing one string would address the same entry, so a new key needs a
 * string not already used here.
 */
package com.xy.util;

/**
 * Constants only; each value is the key string itself, so renaming a field keeps the key while
 * editing a value changes it.
 */
public class PoolKey {
	//服务器战盟战id
	public static final String POOL_GUILD_BATTLE_ID = "0_";
	// 存玩家公共每日属性
	public static final String PROPERTY_PLAYER_COMMON_DAY = "1_";
	// 重置注册的钻石数量
	public static final String PROPERTY_REGIST_DIAMOND = "2_";
	// 重命名的次数
	public static final String PROPERTY_PLAYER_RENAME = "3_";
	// 玩家的当前引导的步骤
	public static final String PROPERTY_PLAYER_GUIDE_CURRENT = "4_";
	// 玩家的主线任务属性
	public static final String PROPERTY_TASK_MAIN = "5_";
	// 玩家去大地图
	public static final String PROPERTY_GOTO_BIGWORLD = "6_";
	// 玩家去大地图的时间
	public static final String PROPERTY_GOTO_BIGWORLD_TIME = "6_1_";
	// 记录玩家已经领取过的邮件属性
	public static final String PROPERTY_PLAYER_CREATED_MAIL = "10_";
	// 排行榜信息
	public static final String PROPERTY_RANK_HISTROY = "12_";
	// 声望每日领取的id的列表
	public static final String PROPERTY_REPUTATIONS_REWARD_DAY = "13_";
	// 转盘的自己
	public static final String PROPERTY_TURNTABLE_INFO = "14_";
	// backToFirst
	public static final String PROPERTY_SETTING_BFR = "16_";
	// 副本点
	public static final String PROPERTY_INSTANCE_POINT = "PROPERTY_INSTANCE_POINT";
	// 关卡状态
	public static final String PROPERTY_INSTANCE_STATE = "PROPERTY_INSTANCE_STATE_";
	// 已经解锁的关卡最后一个章节
	public static final String PROPERTY_INSTANCE_LAST = "PROPERTY_INSTANCE_LAST";
	// 新解锁的关卡
	public static final String PROPERTY_INSTANCE_NEW = "PROPERTY_INSTANCE_NEW";
	// 是否开启扫荡
	public static final String PROPERTY_ENABLE_SWEEP = "PROPERTY_ENABLE_SWEEP_";
	// 扫荡的累计次数
	public static final String PROPERTY_SWEEP_COUNT = "PROPERTY_SWEEP_COUNT";

	// 单次扫荡的次数
	public static final String PROPERTY_SINGLE_SWEEP_COUNT = "PROPERTY_SINGLE_SWEEP_COUNT";

	// 副本星星数量
	public static final String PROPERTY_INSTANCE_STAR = "PROPERTY_INSTANCE_STAR";
	// 军团任务
	public static final String PROPERTY_LEGION_TASK = "PROPERTY_LEGION_TASK";
	// 玩家已经购买过的商品
	public static final String PROPERTY_CHARGE_ITEM3 = "17_";
	// 玩家已经购买过的商品
	public static final String PROPERTY_CHARGE_ITEM4 = "18_";
	// 玩家已经购买过的商品
	public static final String PROPERTY_CHARGE_ITEM5 = "19_";
	// 玩家已经购买过的商品
	public static final String PROPERTY_CHARGE_ITEM6 = "20_";
	// 领取游说邮件
	public static final String PROPERTY_NEWPLAYER_MAIL = "21_";
	// 首次进入世界
	public static final String PROPERTY_FIRST_TO_WORLD = "PROPERTY_FIRST_TO_WORLD";
	// 副本点增加时间
	public static final String INST_POINT_UP_TIME= "INST_POINT_UP_TIME";
	
	/**
	 * 七天登录奖励的玩家数据保存的key
	 */
	//累计登录天数
	public static final String PROPERTY_SEVENDAY_DAYINDEX = "22_";	
	
	//上次领取奖励时间
	public static final String PROPERTY_SEVENDAY_LASTTIME = "23_";	
	
	//领取了的奖励index(即第几天领取的即为index位‘1’)
	public static final String PROPERTY_SEVENDAY_REWARDINDEX = "24_";
	
	/**
	 * "25_" and its sub-key "25_1_" follow 22_ to 24_ in the SEVENDAY group.
	 */
	public static final String PROPERTY_SEVENDAY_CURDAYINDEX = "25_";
	/**
	 * Sub-key of the 25 group; it extends "25_" rather than taking a new number.
	 */
	public static final String PROPERTY_SEVENDAY_RESET_TIME = "25_1_";
	
	/**
	 * 领取在线奖励
	 */
	public static final String PROPERTY_ONLINE_REWARDLEVEL = "26_";
	/**
	 * 26_ to 30_ form one run of consecutive numbers for the ONLINE keys.
	 */
	public static final String PROPERTY_ONLINE_REWARDID = "27_";
	
	public static final String PROPERTY_ONLINE_LASTGOTTIME = "28_";
	//首次登录
	public static final String PROPERTY_ONLINE_STARTTIME = "29_";
	//已领取的奖励
	public static final String PROPERTY_ONLINE_WHICHREWARD_INDEX = "30_";
	
	/**
	 * 31_ to 33_ continue the sequence with no gaps.
	 */
	public static final String PROPERTY_MONEY_CHARGED = "31_";
	
	public static final String PROPERTY_GET_DRAWING_RESETTIME = "32_";
	
	public static final String PROPERTY_GET_DRAWINGS_TODAY = "33_";
	
	/**
	 * 定时领取:   已经领取过的ID;
	 * 						重置的时间;
	 */
	public static final String PROPERTY_PERIODIC_GAIN_IDS = "34_1_";
	/**
	 * "34_" itself is not used; only its sub-keys 34_1_ and 34_2_ exist, as with 40_, 42_, 44_ and
	 * 54_.
	 */
	public static final String PROPERTY_PERIODIC_RESET_TIME = "34_2_";
	
	/**
	 * 进入新手村
	 */
	public static final String PROPERTY_ENTER_NOVICE_FIRST="35_";
	
	/**
	 * 创建或加入军团次数
	 */
	public static final String LEGION_CREATE_OR_JOIN_COUNT = "40_1_";
	
	/**
	 * 外出游玩的开始时间
	 */
	public static final String LEGION_OUT_START_TIME = "40_2_";
	
	//军团战
	public final static String PROPERTY_AUTO_SUPPLY_LEGIONMEMBERS_ARMY="41_";
	
	/**
	 * A word key whose value matches the field name; the order final static is equivalent to
	 * static final.
	 */
	public final static String PROPERTY_INTELLIGENCE_ENABLE = "PROPERTY_INTELLIGENCE_ENABLE";
	
	/**
	 * 老玩家福利发放
	 */
	public static final String PROPERTY_OLDPLAYER_AWARD = "42_1_";
	/**
	 * 福利援军的次数
	 */
	public static final String PROPERTY_VIEW_OPEN_COUNT = "43_";
	
	/**
	 * Numbers 36 to 39 and 45 are skipped in this class.
	 */
	public static final String PROPERTY_RESET_TASK = "44_1_";
	/**
	 * 记录上次登录
	 */
	public static final String PROPERTY_LASTLOGIN = "46_";
	/**
	 * 军团匹配赛记录
	 */
	public static final String PROPERTY_MATCH_SCORE = "PROPERTY_MATCH_SCORE";
	/**
	 * These match counters keep value equal to field name; the two max keys below do not.
	 */
	public static final String PROPERTY_MATCH_COUNT = "PROPERTY_MATCH_COUNT";
	public static final String PROPERTY_MATCH_WIN = "PROPERTY_MATCH_WIN";
	public static final String PROPERTY_MATCH_LOSE = "PROPERTY_MATCH_LOSE";	
	/**
	 * This value is a leading substring of PROPERTY_SKIN_ON's value below.
	 */
	public static final String PROPERTY_SKIN = "PROPERTY_SKIN";
	/**
	 * 最大连胜记录
	 */
	public static final String PROPERTY_MATCH_MAX_WIN = "PROPERTY_MATCH_TOTLE_WIN";
	/**
	 * Value and field name differ here (TOTLE versus MAX), so the key cannot be inferred from the
	 * name.
	 */
	public static final String PROPERTY_MATCH_MAX_LOSE = "PROPERTY_MATCH_TOTLE_LOSE";	
	public static final String PROPERTY_SKIN_ON = "PROPERTY_SKIN_ON";

	/**
	 * Part of the unbroken run 46_ to 52_.
	 */
	public static final String PROPERTY_SETTING_ALERT = "47_";
	/**
	 * 钓鱼日常任务
	 */
	public static final String PROPERTY_DAY_TASK = "PROPERTY_DAY_TASK3";
	
	public static final String PROPERTY_ADD_VIP_POINT_TIME = "48_";
	
	/**
	 * vip点部落宝箱
	 */
	public static final String PROPERTY_FREE_VIP_GAIN = "49_";
	/**
	 * vip部落宝箱时间
	 */
	public static final String PROPERTY_VIP_CHEST_TIME = "50_";
	/**
	 * vip部落宝箱次数
	 */
	public static final String PROPERTY_VIP_CHEST_COUNT = "51_";
	/**
	 * 第一次占领高级岛
	 */
	public static final String FIRST_OCCUPY_HIGH_ISLAND = "FIRST_OCCUPY_HIGH_ISLAND";
	/**
	 * 第一次占领城池
	 */
	public static final String FIRST_OCCUPY_CENTER_ISLAND = "FIRST_OCCUPY_CENTER_ISLAND";
	
	/**
	 * Distinct from PROPERTY_MATCH_MAX_WIN, whose value is PROPERTY_MATCH_TOTLE_WIN; the two never
	 * share an entry.
	 */
	public static final String MATCH_MAX_WIN="MATCH_MAX_WIN";
	
	public static final String FIGHT_AREA_LAST_TIP="52_";
	/**
	 * 合并背包
	 */
	public static final String MERGE_BAG = "MERGE_BAG";
	/**
	 * 移除任务的标记
	 */
	public static final String REMOVE_TASK_RM_44658 = "REMOVE_TASK_RM_44658";
	/**
	 * 移除任务的标记
	 */
	public static final String FIX_DRAWING_RM_45034 = "REMOVE_TASK_RM_45034";
	/**
	 * 移除任务的标记
	 */
	public static final String FIX_DRAWING_RM_45286_1 = "REMOVE_TASK_RM_45286_1";
	
	/**
	 * The value carries a 1 and a trailing underscore that the field name lacks.
	 */
	public static final String NORMALINST_USERTIME = "NORMALINST_USERTIME1_";
	/**
	 * 记录玩家做到哪里
	 */
	public static final String MAIN_TASK_CHANGED_20180622 = "53_";

	/**
	 * Sub-key of "53_" above, which is a leading substring of it.
	 */
	public static final String MAIN_TASK_CHANGED_20180905 = "53_1_";
	/**
	 * 荣誉点
	 */
	public static final String POINT_VS_PLAYER = "54_1_";
	/**
	 * The numbered series tops out at 55_ just below; a new numbered key would take 56_ or a
	 * skipped number.
	 */
	public static final String POINT_VS_NPC = "54_2_";
	/**
	 * 玩家升级的时间
	 */
	public static final String SET_PLAYER_LEVELUP_TIME = "55_";

	/**
	 * 军团受邀请
	 */
	public static final String LEGION_INVITE = "LEGION_INVITE";

	/**
	 * 活动中存在缓存的key
	 */
	public static final String WORLDBOSSCOUNT = "";

	/**
	 * 等级活动
	 */
	public static final String LEVELACTIVITY = "LEVELACTIVITY";

	/**
	 * 许愿树
	 */
	public static final String WISHING_TREE_COUNT = "WISHING_TREE_COUNT";

	/**
	 * 充值福利
	 */
	public static final String PAY_WELFARE_COUNT = "PAY_WELFARE_COUNT_";

	/**
	 * 签到
	 */
	public static final String SINGIN_DAY = "SINGIN_DAY";
	/**
	 * Value equals field name for this key and the next.
	 */
	public static final String SINGIN_MONTH = "SINGIN_MONTH";
	public static final String ISSINGIN = "ISSINGIN";
}
