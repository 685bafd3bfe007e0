/*
 * Defines every command code shared by client and server as a public static short constant, one
 * per message type; a CqPacket carries one of these in its service field. checkDuplicateCode walks
 * the constants by reflection. It rejects any value below 3000 or one already seen, and fills
 * code2Name so getName can turn a code back into its constant name. getName finds nothing until
 * that check has run. main runs the check and also logs a batch of unused codes, which helps in
 * picking a value for a new constant.
 */
package com.xy.net;

import com.xy.log.SLog;

import gnu.trove.map.hash.TShortObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * 客户端服务器 约定全局指令码
 * 
 */
public class CCode {
	/**
	 * These two codes sit far above the 3xxx blocks. They still pass the lower-bound check in
	 * checkDuplicateCode, which sets no upper limit on the constants themselves.
	 */
	public final static short test_netPacket = 10001;
	public final static short innternal_Disconnectd = 10002;

	// ----------------------------------------------
	// 用户模块
	public final static short role_userlogin = 3001;
	public final static short role_userregister = 3002;
	public final static short role_msg = 3003;
	public final static short role_flymsg = 3004;
	public final static short role_roleLogin = 3005;
	public final static short role_exitGame = 3006;
	public final static short role_roleChat = 3007;
	public final static short role_roleChatRce = 3008;
	public final static short role_getAllItem = 3009;
	public final static short role_addItem = 3010;
	public final static short role_changegrid = 3011;
	public final static short role_discardItem = 3012;
	public final static short role_useItem = 3013;
	public final static short role_setFastItem = 3014; // 设置快捷物品
	public final static short role_useFastItem = 3015; // 使用快捷物品
	public final static short role_updateFastItem = 3016; // 更新快捷物品在背包中的位置
	public final static short role_gameSetting = 3017; // 游戏设置指令
	public final static short role_getUserId = 3018; // 获取用户ID
	public final static short role_inMap = 3019; // 角色进入地图
	public final static short role_transferRce = 3020; // 传送阵列表
	public final static short role_findMonster = 3021; // 查找怪物
	public final static short role_activitySync = 3022; // 日常活动状态同步
	public final static short role_relive = 3023; // 玩家中途复活
	public final static short role_addList = 3024; // 加入灰名单
	public final static short role_add = 3025; // 被加灰名单
	public final static short role_del = 3026; // 移除黑名单
	public final static short role_syncTime = 3027;
	public final static short role_sync = 3028;
	public final static short role_rsync = 3029;
	public final static short role_getAllEquip = 3030;
	public final static short role_addEquip = 3031;
	public final static short role_offEquip = 3032;
	public final static short role_ping = 3033;
	public final static short role_getRoleList = 3034;
	public final static short role_creatRole = 3035;
	public final static short role_creatNameRand = 3036; // 名字随机重置
	public final static short role_deleteRole = 3037; // 头像选择界面删除人物的操作
	public final static short role_getSkillCon = 3038; // 获得技能配置信息
	public final static short role_configSkill = 3039; // 角色配置技能信息
	/**
	 * 3088 is the one value left between the team block, which ends at 3087, and the guild block,
	 * which starts at 3090. Only checkDuplicateCode catches a clash across blocks, so a new
	 * constant should be checked against every block, not just its neighbours.
	 */
	public final static short role_skillUpdate = 3088; // 技能升级
	public final static short role_arrangeBag = 3040; // 背包整理
	public final static short role_targetPlayerStatue = 3041; // 目标玩家装备信息
	public final static short role_pickItem = 3042;

	// ---------------------------------------------
	// 玩家交易系统3043-3059
	public final static short role_findTrade = 3043;
	public final static short role_findTradeRce = 3044;
	public final static short role_acceptTrade = 3045;
	public final static short role_denyTrade = 3046;
	public final static short role_acceptTradeRce = 3047;
	public final static short role_putGoods = 3048;
	public final static short role_putGoodsRce = 3049;
	public final static short role_removeGoods = 3050;
	public final static short role_removeGoodsRce = 3051;
	public final static short role_putCoin = 3052;
	public final static short role_putCoinRce = 3053;
	public final static short role_lockTrade = 3054;
	public final static short role_lockTradeRce = 3055;
	public final static short role_confirmTrade = 3056;
	public final static short role_closeTradeRce = 3057;
	public final static short role_cancelTrade = 3058;
	public final static short role_cancelTradeRce = 3059;

	// ----------------------------------------------------------
	// 组队模块 3060-3087
	public final static short team_makeTeam = 3060; // 玩家创建队伍
	public final static short team_breakup = 3061; // 解散队伍
	public final static short team_allowApply = 3062; // 设置允许其他玩家申请加入队伍
	public final static short team_invitaTeam = 3063; // 邀请加入队伍
	public final static short team_invitaTeamRce = 3064; // 通知A:你邀请B成功
	public final static short team_agreeInvitaTeam = 3065; // 被邀请玩家A同意加入队伍
	public final static short team_refuseInvitaTeam = 3066; // 被邀请玩家B拒绝加入队伍
	public final static short team_leaveTeam = 3067; // 离开队伍
	public final static short team_applyJoinTeam = 3068; // 申请加入队伍
	public final static short team_applyJoinTeamRce = 3069; // 申请加入队伍结果
	public final static short team_getTeamAppList = 3070; // 允许申请加入的情况下，获取申请列表
	public final static short team_agreeAppTeam = 3071; // 同意申请加入队伍
	public final static short team_refuseAppTeam = 3072; // 拒绝申请加入队伍
	public final static short team_getTeamList = 3073; // 获得队伍列表
	public final static short team_getMyTeamInfo = 3074; // 获取我组队和队伍信息
	public final static short team_shotoffRole = 3075; // 踢出队伍
	public final static short team_infoChangeRce = 3076; // 通知队伍角色信息改变
	public final static short team_makeoverTeam = 3077; // 传递队长
	public final static short team_getNearPlayerList = 3078; // 获取附近玩家列表
	public final static short team_getGuildMemberList = 3079; // 获取工会成员名称
	public final static short team_getInvitePlayerList = 3080; // 获取邀请队长列表
	public final static short team_changeTeamTarget = 3081; // 变更队伍目标
	public final static short team_recruitTeammate = 3082; // 组队频道招募
	public final static short team_addFriends = 3083; // 添加好友
	public final static short team_delFriends = 3084; // 删除好友
	public final static short team_viewFriends = 3085; // 查看好友
	public final static short team_getRank = 3086; // 查看排行榜
	public final static short team_getGovernment = 3087; // 查看政府

	// ----------------------------------------------------------
	// 工会系统3090-3111
	public final static short guild_createGuild = 3090;
	public final static short guild_inviteJoin = 3091;
	public final static short guild_inviteJoinRce = 3092;
	public final static short guild_agreeInvite = 3093;
	public final static short guild_getGuildList = 3094;
	public final static short guild_applyJoin = 3095;
	public final static short guild_getGuildByName = 3096;
	public final static short guild_getGuildInfo = 3097;
	public final static short guild_getGuildMumbers = 3098;
	public final static short guild_getAdminPanel = 3099;
	public final static short guild_exitGuild = 3100;
	public final static short guild_kickOffGuild = 3101;
	public final static short guild_changePosition = 3102;
	public final static short guild_getApplyRole = 3103;
	public final static short guild_agreeApplyJoin = 3104;
	public final static short guild_refuseApplyJoin = 3105;
	public final static short guild_modifyGuildDesc = 3106;
	public final static short guild_makeOverPresident = 3107;
	public final static short guild_getGuildLog = 3108;
	public final static short guild_cleanApplyList = 3109;
	public final static short guild_autoAgree = 3110;
	public final static short guild_logUpdate = 3111;

	// ----------------------------------------------------------
	// 活动中心(index)3112-3119
	public final static short acti_wishingTreeReward = 3112;
	public final static short acti_rechargeInfo = 3113;
	public final static short acti_rechargeGet = 3114;
	public final static short acti_rechargeExchange = 3115;
	public final static short acti_serverActiState = 3116;
	public final static short acti_scrambleFor = 3117;
	public final static short acti_lvAwardInfo = 3118;
	public final static short acti_lvAwardGet = 3119;

	// 交易(index)
	public final static short item_buyItem = 3120;
	public final static short item_confirmStall = 3121;
	public final static short item_confirmStallRce = 3122;
	/**
	 * 3222 lies outside the 3120-3131 run of this block. A later constant given 3222 would make
	 * checkDuplicateCode throw.
	 */
	public final static short item_putGoods = 3222;
	public final static short item_removeGoods = 3123;
	public final static short item_endStall = 3124;
	public final static short item_stallAmend = 3125;
	public final static short item_buyStallItem = 3126;
	public final static short item_otherPlayerBuyStallItem = 3127;
	public final static short item_otherStallMessage = 3128; // 查看其他玩家的摊位信息
	public final static short item_myStallMessage = 3129; // 查看玩家自己的摊位信息
	public final static short item_showGoodsList = 3130; /// 显示商城交易列表
	public final static short item_getItemInfo = 3131; /// 获取物品信息

	// ------------------------------------------------------------------------
	// 战斗3132-3144
	public final static short fight_goNewMapRec = 3132;

	// 游戏交互指令(index)
	public final static short fight_roleMove = 3133;
	public final static short fight_roleSendAc = 3134;
	public final static short fight_roleSendtraAc = 3135;
	public final static short fight_roleTraAcHit = 3136;
	public final static short fight_AcRce = 3137;
	public final static short fight_AcMiss = 3138;
	public final static short fight_roleAcHit = 3139;
	public final static short fight_MoveRce = 3140;
	public final static short fight_combatMode = 3141; // 战斗状态与和平状态转换
	public final static short fight_roleAddBuffRec = 3142; // 玩家加buff
	public final static short fight_roleRemoveBuffRec = 3143; // 玩家去掉buff

	// 玩家传送操作(index)
	public final static short fight_transfer = 3144;
	// ------------------GM指令------------------------
	public final static short role_addState = 3145; // 添加可改变状态
	public final static short role_removeState = 3146; // 去掉可改变状态

	public final static short npc_serverHandler = 3147;
	public final static short npc_showGoodsList = 3148;
	public final static short npc_buyItem = 3149;
	public final static short npc_saleItem = 3150;
	public final static short npc_equipRecover = 3151;
	public final static short npc_forgeEquip = 3152;
	public final static short npc_strengthenEquip = 3153;
	public final static short npc_criticalEquip = 3154;
	public final static short npc_refiningEquip = 3155;
	public final static short npc_teleporMap = 3156;
	public final static short npc_getAllItemWare = 3157;
	public final static short npc_moveToWare = 3158;
	public final static short npc_moveToBag = 3159;
	public final static short npc_arrangeWare = 3160;

	public final static short npc_luckEquip = 3161;
	public final static short npc_bestReset = 3162; // 极品属性刷新

	// 邮件
	public final static short mail_playerToPlayer = 3163; // 玩家之间发送邮件
	public final static short mail_getContent = 3164; // 点击打开邮件，获取邮件内容
	public final static short mail_getAttachment = 3165; // 获取邮件附件
	public final static short mail_delete = 3166; // 删除邮件
	public final static short mail_setOpened = 3167; // 标记已打开
	public final static short mail_getMailList = 3168; // 请求邮件列表
	public final static short mail_systemMailTest = 3169; // 服务器发送邮件内容测试

	// 排行榜
	public final static short rank_levelRank = 3170; // 等级榜
	public final static short rank_guildRank = 3171; // 帮会榜
	public final static short rank_powerRank = 3172; // 实力榜

	// 关系
	public final static short relation_addFriend = 3173; // 添加好友
	public final static short relation_removeFriend = 3174; // 从好友列表删除好友
	public final static short relation_getFriendList = 3175; // 发送获取好友列表申请
	public final static short relation_fuzzySearch = 3176; // 模糊查找
	public final static short relation_RelationList = 3177; // 发送获取关系列表申请
	public final static short relation_blacklist = 3178; // 添加黑名单关系
	public final static short relation_addBackFriend = 3179; // 再次添加好友，删除关系
	public final static short relation_RemoveFromblacklist = 3180; // 从关系列表移除
	public final static short relation_AddFriendFromRelationList = 3181; // 从关系列表添加
	public final static short relation_addNearbyPaler = 3182; // 添加附近玩家为关系
	// 聊天
	public final static short chat_server = 3183; // 聊天server指令

	public final static short tutorial_welcome = 3184; // welcome短事件
	public final static short tutorial_congratulation = 3185; // 恭喜短事件

	public final static short relation_CheckOtherPlayerInfo = 3186; // 服务器返回其他玩家详细信息
	public final static short marquee_systemAnnon = 3187; // 系统公告字幕
	public final static short sign_getSignInfo = 3188; // 打卡签到信息
	public final static short sign_signIn = 3189; // 打卡签到
	public final static short role_godView = 3190; // GM模式

	public final static short role_startpay = 3191; // 支付等待
	// ----------------------------------------------------------

	// 指令码到字段名的映射
	public static TShortObjectHashMap<String> code2Name = new TShortObjectHashMap<String>();

	/**
	 * Reads the name stored by checkDuplicateCode. A code with no stored entry yields null, and so
	 * does every code if the check has not yet run.
	 */
	public static String getName(short ccode) {
		return code2Name.get(ccode);
	}

	/**
	 * 检查指令码是否小于下限或重复, 并填充 code2Name; 可选打印若干未占用的指令码
	 */
	public static void checkDuplicateCode(boolean printFreeCode) throws Exception {

		// Lower bound for every constant. The free-code scan also starts here, so 3000 itself is
		// reported as free while nothing uses it.
		final int MIN_VALUE = 3000;
		// Exclusive upper end of the free-code scan only. Constants above it are still accepted
		// and recorded.
		final int MAX_VALUE = 13001;
		// Upper limit on how many unused codes one scan logs.
		final int COUNT = 30;

		// Holds every code seen so far so that a repeated value is detected. It is an int set, so
		// each short code is widened on contains and add.
		TIntHashSet set = new TIntHashSet();

		// getFields returns only public fields. The public code2Name map is returned as well, but
		// the type test below skips it.
		Field[] fields = CCode.class.getFields();
		for (Field f : fields) {
			Class<?> fieldType = f.getType();
			// A primitive short reports the type name short. A field declared as a boxed Short
			// would be named java.lang.Short and would not be checked or recorded.
			if (fieldType.getName().equals("short")) {
				// The null target is valid because every checked field is static. Reflection
				// returns the primitive value boxed as a Short.
				Short code = (Short) (f.get(null));
				// The Short unboxes for the comparison. For example, a constant of 2999 stops the
				// whole check here, and the message names that field and its value.
				if (code < MIN_VALUE) {
					throw new IllegalArgumentException(
							MessageFormat.format("CCode.class error : {0} = {1}", f.toString(), String.valueOf(code)));
				}
				// Reflection does not fix the order of getFields. Which of two clashing fields is
				// named in the message therefore depends on that order.
				if (set.contains(code)) {
					throw new IllegalArgumentException(MessageFormat
							.format("CCode.class duplicated : {0} = {1}", f.toString(), String.valueOf(code)));
				}
				set.add(code);

				// A name is stored only after both checks pass. If an exception is thrown,
				// code2Name keeps the entries added before it and lacks the rest.
				code2Name.put(code, f.getName());
			}
		}

		if (printFreeCode) {
			// count drops once per unused value and is tested after every step. With the current
			// constants the scan logs 3000, then 3089, then 3192 through 3219, which makes 30 in
			// all, and then breaks.
			for (int i = MIN_VALUE, count = COUNT; i < MAX_VALUE; i++) {
				if (!set.contains(i)) {
					SLog.info("[FreeCCode]VALUE[" + i + "]");
					count--;
				}
				if (count <= 0) {
					break;
				}
			}
		}
	}

	/**
	 * Runs the full check with free-code logging, so the table can be validated on its own,
	 * outside the server.
	 */
	public static void main(String[] args) throws Exception {
		checkDuplicateCode(true);
	}

}
