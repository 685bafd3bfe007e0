/*
 * Declares short protocol codes, mostly CLIENT and SERVER pairs in the 3000 to 13000 range, plus
 * six lower codes: 102, 103, 133, 820, 838 and 839. main checks them against jif's OpCode by
 * reflection: it loads each public OpCode field into one set, then each public OpCodeEx field,
 * throwing IllegalArgumentException at the first value that breaks a rule, and finally logs up to
 * 30 free codes. A new public field here must be a short, since main casts every value to Short.
 */
package com.xy;

import com.xy.log.SLog;

import gnu.trove.set.hash.TIntHashSet;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import jif.opcode.OpCode;

/**
 * 自定义协议号(3000-13000)
 * 
 */
public abstract class OpCodeEx 
{
	/**
	 * 同步时间
	 */
	public static final short SYNC_TIME_CLIENT = 102;

	/**
	 * 同步时间
	 */
	public static final short SYNC_TIME_SERVER = 103;	
	
	/**
	 * 资源加载完毕
	 */
	public static final short LOADING_FINISHED_CLIENT = 133;
	
	/**
	 * 增加后台公告 
	 */
	public static final short ADMIN_ADD_NOTICE_CLIENT = 3048;

	/**
	 * 增加后台公告回复 
	 */
	public static final short ADMIN_ADD_NOTICE_SERVER = 3049;
	
	/**
	 * 删除后台公告 
	 */
	public static final short ADMIN_DELETE_NOTICE_CLIENT = 3050;

	/**
	 * 删除后台公告回复 
	 */
	public static final short ADMIN_DELETE_NOTICE_SERVER = 3051;
	
	/**
	 * 修改后台公告 
	 */
	public static final short ADMIN_MODIFY_NOTICE_CLIENT = 3052;

	/**
	 * 修改后台公告回复 
	 */
	public static final short ADMIN_MODIFY_NOTICE_SERVER = 3053;
	
	/**
	 * 获取后台公告列表 
	 */
	public static final short ADMIN_LIST_NOTICE_CLIENT = 3054;

	/**
	 * 获取后台公告列表回复 
	 */
	public static final short ADMIN_LIST_NOTICE_SERVER = 3055;

	/**
	 * 获取后台公告列表(用于游戏内提供实时公告) 
	 */
	public static final short CONN_LIST_NOTICE_CLIENT = 3056;

	/**
	 * 获取后台公告列表回复(用于游戏内提供实时公告) 
	 */
	public static final short CONN_LIST_NOTICE_SERVER = 3057;
	
	/**
	 * 通知游戏更新公告
	 */
	public static final short CONN_NOTICE_NEW_SERVER = 3058;
	
	/**
	 * 关服 
	 */
	public static final short ADMIN_STOP_CLIENT = 4605;

	/**
	 * 会员登录请求 
	 */
	public static final short ADMIN_LOGIN_CLIENT = 6001;

	/**
	 * 会员登录请求回复 
	 */
	public static final short ADMIN_LOGIN_SERVER = 6002;
	
	/**
	 * 查询在线信息
	 */
	public static final short ADMIN_WHO_CLIENT = 6003;

	/**
	 * 查询在线信息回复 
	 */
	public static final short ADMIN_WHO_SERVER = 6004;
	

	/**
	 * 查询玩家信息 
	 */
	public static final short ADMIN_PLAYER_INFO_CLIENT = 6005;

	/**
	 * 查询玩家信息回复 
	 */
	public static final short ADMIN_PLAYER_INFO_SERVER = 6006;

	/**
	 * 查询会员信息 
	 */
	public static final short ADMIN_ACCOUNT_INFO_CLIENT = 6007;

	/**
	 * 查询会员信息回复 
	 */
	public static final short ADMIN_ACCOUNT_INFO_SERVER = 6008;
	
	/**
	 * 查询账号状态 
	 */
	public static final short ADMIN_ACCOUNT_STATUS_CLIENT = 6009;

	/**
	 * 查询账号状态回复 
	 */
	public static final short ADMIN_ACCOUNT_STATUS_SERVER = 6010;
	
	/**
	 * 设置禁言信息 
	 */
	public static final short ADMIN_CHAT_FORBID_CLIENT = 6011;
	
	/**
	 * 设置禁言信息回复 
	 */
	public static final short ADMIN_CHAT_FORBID_SERVER = 6012;

	/**
	 * 加入聊天频道 
	 */
	public static final short ADMIN_JOIN_CHATCHANNEL_CLIENT = 6013;

	/**
	 * 加入聊天频道回复
	 */
	public static final short ADMIN_JOIN_CHATCHANNEL_SERVER = 6014;

	/**
	 * 聊天 
	 */
	public static final short ADMIN_CHAT_CLIENT = 6015;
	
	/**
	 * 聊天消息回复
	 */
	public static final short ADMIN_CHAT_OK = 820;
	
	/**
	 * 踢人
	 */
	public static final short ADMIN_KICK_CLIENT = 6016;

	/**
	 * 获取游戏请求队列 
	 */
	public static final short ADMIN_GMREQUEST_LIST_CLIENT = 6017;
	
	/**
	 * 按日期获取游戏请求队列
	 */
	public static final short ADMIN_GMREQUEST_LISTBYDATE_CLIENT = 6018;
	
	/**
	 * 获取游戏请求队列回复  
	 */
	public static final short ADMIN_GMREQUEST_LIST_SERVER = 6019;
	
	/**
	 * 按日期获取游戏请求队列回复
	 */
	public static final short ADMIN_GMREQUEST_LISTBYDATE_SERVER = 6020;

	/**
	 * 处理请求 
	 */
	public static final short ADMIN_GMREQUEST_SOLVE_CLIENT = 6021;

	/**
	 * 处理请求回复 
	 */
	public static final short ADMIN_GMREQUEST_SOLVE_SERVER = 6022;

	/**
	 * 删除请求 
	 */
	public static final short ADMIN_GMREQUEST_DELETE_CLIENT = 6023;

	/**
	 * 删除请求回复 
	 */
	public static final short ADMIN_GMREQUEST_DELETE_SERVER = 6024;
	
	/**
	 * 收到新的请求返回信息 
	 */
	public static final short ADMIN_GMREQUEST_ADDED_SERVER = 6025;
	
	/**
	 * 发送命令
	 */
	public static final short ADMIN_EXEC_CLIENT = 6026;
	
	/**
	 * 发送命令结果
	 */
	public static final short ADMIN_EXEC_SERVER = 6027;
	
	/**
	 * 修改经验率 
	 */
	public static final short ADMIN_EXPRATIO_CLIENT = 6028;
	
	/**
	 * 修改经验率回复
	 */
	public static final short ADMIN_EXPRATIO_SERVER = 6029;
	
	/**
	 * 更改绑定密码状态 
	 */
	public static final short ADMIN_ACCOUNTBINDING_STATUS_CLIENT = 6030;
	
	/**
	 * 更改绑定密码状态回复
	 */
	public static final short ADMIN_ACCOUNTBINDING_STATUS_SERVER = 6031;
	
	/**
	 * 获取活动列表 
	 */
	public static final short ADMIN_LIST_ACTIVITY_CLIENT = 6032;
	
	/**
	 * 获取活动列表回复
	 */
	public static final short ADMIN_LIST_ACTIVITY_SERVER = 6033;
	
	/**
	 * 获取活动详细内容 
	 */
	public static final short ADMIN_ACTIVITY_DETAIL_CLIENT = 6034;
	
	/**
	 * 获取活动详细内容回复
	 */
	public static final short ADMIN_ACTIVITY_DETAIL_SERVER = 6035;
	
	/**
	 * 新增活动 
	 */
	public static final short ADMIN_NEW_ACTIVITY_CLIENT = 6036;
	
	/**
	 * 新增活动回复
	 */
	public static final short ADMIN_NEW_ACTIVITY_SERVER = 6037;
	
	/**
	 * 启用或者停用活动 
	 */
	public static final short ADMIN_ENABLE_ACTIVITY_CLIENT = 6038;
	
	/**
	 * 启用或者停用活动回复
	 */
	public static final short ADMIN_ENABLE_ACTIVITY_SERVER = 6039;
	
	/**
	 * 删除活动 
	 */
	public static final short ADMIN_DELETE_ACTIVITY_CLIENT = 6040;
	
	/**
	 * 删除活动回复
	 */
	public static final short ADMIN_DELETE_ACTIVITY_SERVER = 6041;
	
	/**
	 * 修改活动 
	 */
	public static final short ADMIN_MODIFY_ACTIVITY_CLIENT = 6042;
	
	/**
	 * 修改活动回复
	 */
	public static final short ADMIN_MODIFY_ACTIVITY_SERVER = 6043;
	
	/**
	 * 热更命令
	 */
	public static final short ADMIN_RELOAD_CLIENT = 838;

	/**
	 * 热更命令
	 */
	public static final short ADMIN_RELOAD_SERVER = 839;
	
	/**
	 * 更新代码 
	 */
	public static final short ADMIN_HOTSWAP_CLIENT = 6046;

	/**
	 * 更新代码回复 
	 */
	public static final short ADMIN_HOTSWAP_SERVER = 6047;
	
	/**
	 * 下发邮件 
	 */
	public static final short ADMIN_MAIL_CLIENT = 6048;

	/**
	 * 下发邮件回复 
	 */
	public static final short ADMIN_MAIL_SERVER = 6049;
	
	/**
	 * 删除会员别名信息 
	 */
	public static final short ADMIN_DELETE_ACCOUNT_ALIAS_CLIENT = 6050;

	/**
	 * 删除会员别名信息回复 
	 */
	public static final short ADMIN_DELETE_ACCOUNT_ALIAS_SERVER = 6051;
	
	/**
	 * 查询会员别名信息 
	 */
	public static final short ADMIN_QUERY_ACCOUNT_ALIAS_CLIENT = 6052;

	/**
	 * 查询会员别名信息回复 
	 */
	public static final short ADMIN_QUERY_ACCOUNT_ALIAS_SERVER = 6053;
	
	/**
	 * 清空redis数据 
	 */
	public static final short ADMIN_CLEAR_READIS_DATA_CLIENT = 6054;

	/**
	 * 清空redis数据回复 
	 */
	public static final short ADMIN_CLEAR_READIS_DATA_SERVER = 6055;
	
	/**
	 * 删除用户
	 */
	public static final short ADMIN_DELETE_PLAYER_CLIENT = 6056;
	
	/**
	 * 删除用户
	 */
	public static final short ADMIN_DELETE_PLAYER_SERVER = 6057;
	
	/**
	 * Takes part in main's range and duplicate checks like every other public field; no matching
	 * CLIENT code is declared here.
	 */
	public static final short ADMIN_OPEN_ISLAND_SERVER = 6058;
	
	/**
	 * Sits one above ADMIN_OPEN_ISLAND_SERVER; a new code must avoid both values, or main reports
	 * a duplicate.
	 */
	public static final short ADMIN_CLOSE_ISLAND_SERVER = 6059;

	/**
	 * 积分充值 
	 */
	public static final short ADMIN_FAKECHARGE_POINT_CLIENT = 6060;

	/**
	 * 积分充值  
	 */
	public static final short ADMIN_FAKECHARGE_POINT_SERVER = 6061;
	
	/**
	 * 构造清除外挂角色的指令 
	 */
	public static final short ADMIN_CLEAR_ACTOR_CLIENT = 6062;
	
	/**
	 * 使月卡生效
	 */
	public static final short ADMIN_AVALID_MONTHLYCARD_CLIENT = 6063;
	
	/**
	 * 使月卡生效回复
	 */
	public static final short ADMIN_AVALID_MONTHLYCARD_SERVER = 6064;
	/**
	 * 检测协议号是否重复 
	 */
	public static void main(String[] args) throws IllegalArgumentException, IllegalAccessException 
	{
		// The range check below is inclusive, so 13001 is accepted, while the free-code scan stops
		// at 13000 because it uses i < MAX_VALUE.
		final int MIN_VALUE = 3000;
		final int MAX_VALUE = 13001;
		// Number of free codes still to print; it counts down to zero.
		int COUNT = 30;
		// These six are exactly the OpCodeEx constants below 3000; a new constant outside the
		// range must be listed here too or main rejects it, and OpCode itself may not use any of
		// them.
		TIntHashSet systemSet = new TIntHashSet(new int[] { 102, 103, 133, 820, 838, 839 });
		TIntHashSet set = new TIntHashSet();
		// getFields returns only public fields, so a non-public constant is not checked.
		Field[] fields = OpCode.class.getFields();
		for (Field f : fields) 
		{
			// f.get(null) reads the static field's value; the Short unboxes to int for the set
			// lookups.
			Short code = (Short) f.get(null);
			if (systemSet.contains(code)) 
			{
				// The message names the field and its value; a run stops at the first offending
				// field, so it reports one problem.
				throw new IllegalArgumentException(MessageFormat.format("OpCode.class error : {0} = {1}", f.toString(), String.valueOf(code)));
			}
			// The set is shared with the OpCodeEx pass, so a clash between the two classes is
			// reported as an OpCodeEx duplicate.
			if (set.contains(code)) 
			{
				throw new IllegalArgumentException(MessageFormat.format("OpCode.class duplicated : {0} = {1}", f.toString(), String.valueOf(code)));
			}
			set.add(code);
		}
		
		Field[] fieldsEx = OpCodeEx.class.getFields();
		for (Field f : fieldsEx) 
		{
			Short code =  (Short) f.get(null);
			// Example: 4605 is inside 3000..13001 and passes; 820 is outside but in systemSet, so
			// it passes too, while a new code 2500 would throw.
			if ((code < MIN_VALUE || code > MAX_VALUE) && systemSet.contains(code) == false) 
			{
				throw new IllegalArgumentException(MessageFormat.format("OpCodeEx.class error : {0} = {1}", f.toString(), String.valueOf(code)));
			}
			if (set.contains(code)) 
			{
				throw new IllegalArgumentException(MessageFormat.format("OpCodeEx.class duplicated : {0} = {1}", f.toString(), String.valueOf(code)));
			}
			set.add(code);
		}
		
		// 输出前若干个空闲的协议号
		for (int i = MIN_VALUE; i < MAX_VALUE; ++i) 
		{
			// Example: if 3000 and 3001 are taken and 3002 is free, the first line logged is
			// VALUE[3002].
			if (!set.contains(i)) 
			{
				// One info line through SLog for each free code.
				SLog.info("[FREEOPCODE]VALUE[" + i + "]");
				--COUNT;
			}
			// Checked after each step, so the loop ends right after the thirtieth free code is
			// logged, or at 13000 if fewer are free.
			if (COUNT <= 0)
			{
				break;
			}
		}
	}
}
