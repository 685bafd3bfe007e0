/*
 * Describes one error-code entry that pairs a numeric id with a command, an English key, a success
 * flag, how the message is shown, what follow-up operation to take, which data to resync, and the
 * message text.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

//系统错误id(错误码提示)
public class SystemErrorTemplate extends JsonTemplate {
	/**
	 * The source key reserves id ranges by category, each spanning about a hundred codes, such as
	 * 101 to 199 for system errors and 301 to 399 for equipment enhancement.
	 */
	@JsonElement(name="id系统类：101~199用户类：201~299装备强化类：301~399道具类：401~499交互类：501~599交易类：601~699活动类：701~799充值类：801~899战斗类：901~999行会：1301~1399邮件：1401~1499", tType = "")
	private int id;
	@JsonElement(name="命令", tType = "")
	private String cmd;
	@JsonElement(name="英文键", tType = "")
	private String key;
	@JsonElement(name="1成功0失败", tType = "")
	private int isSuccess;
	@JsonElement(name="提示类型0不提示1提示文字notice2警告弹出框warn", tType = "")
	private int type;
	@JsonElement(name="操作0正常1重新验证版本2退出游戏3重新登录4退出战斗", tType = "")
	private int operation;
	@JsonElement(name="同步类型0不同步1同步角色属性2同步背包3同步英雄4同步商城道具5同步神秘商店6同步阵容信息7同步任务数据8同步签到数据9同步天梯赛数据10同步关卡数据11同步抢夺数据12同步嚎哭深渊数据13同步活动数据14同步排位赛数据15同步好友数据16同步自己公会数据17同步公会申请数据", tType = "")
	private int updateType;
	@JsonElement(name="具体提示文字", tType = "")
	private String content;
	
	@Override
	public int getId() {
		return id;
	}
	public String getCmd() {
		return cmd;
	}
	public String getKey() {
		return key;
	}
	public int getIsSuccess() {
		return isSuccess;
	}
	public int getType() {
		return type;
	}
	public int getOperation() {
		return operation;
	}
	public int getUpdateType() {
		return updateType;
	}
	public String getContent() {
		return content;
	}
	
}
