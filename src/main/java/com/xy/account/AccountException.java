/*
 * Carries a numeric account error code and turns it into a message in the caller's language: the
 * code is stored at construction, and getErrorMessage picks a source string by code and passes it
 * through the I18n instance for that language.
 */
package com.xy.account;

import com.xy.I18n;
import com.xy.I18nUtil;

public class AccountException extends Exception{

	private static final long serialVersionUID = 7841052474288793861L;

	/**
	 * Public and mutable, so callers can read or change it after construction; negative values
	 * such as the -2 thrown by AccountRequest fall to the default branch.
	 */
	public int code;
	
	public AccountException(int errorType){
		
		this.code = errorType;
	}
	
	public String getErrorMessage(String language){
		
		I18n i18n = I18nUtil.getI18n(language);

		// Several codes share one message, e.g. 102, 103 and 112, and unlisted codes such as 108
		// or 202 get the same text as code 1.
		switch(code){

		//通用错误
			case 1: return i18n.translate("未知错误");
			case 2: return i18n.translate("不存在此账号");
			case 3: return i18n.translate("未知的数据源");
			case 4: return i18n.translate("登录会话已失效，请退出游戏重新登录");
			
			case 5: return i18n.translate("没有足够的钻石,请及时充值");
			case 6: return i18n.translate("错误的数值");
			case 7: return i18n.translate("错误的原密码");
			case 8: return i18n.translate("错误的手机号码");
			case 9: return i18n.translate("可用钻石不足(某些充值渠道,例如苹果商店支付,兑换的钻石无法购买非绑定道具)");
			
		//创建游戏帐号错误
			case 101: return i18n.translate("已存在相同的账号");
			case 102: return i18n.translate("无效的用户名");
			case 103: return i18n.translate("无效的用户名");
			case 104: return i18n.translate("帐户名长度太长");
			case 105: return i18n.translate("无效的密码");
			case 106: return i18n.translate("密码存在非法字符");
			case 107: return i18n.translate("密码长度太长");
			case 109: return i18n.translate("无效的游戏代码");
			case 112: return i18n.translate("无效的用户名");
			case 113: return i18n.translate("无效的渠道号");

		//帐户登录错误
			case 201: return i18n.translate("错误的帐号或者密码");
			case 203: return i18n.translate("帐号没有登录");
			case 205: return i18n.translate("帐号被冻结");
			case 206: return i18n.translate("帐号被封");
			case 207: return i18n.translate("两次登录时间间隔太短，请稍后重试");
			case 208: return i18n.translate("您的密码已多次输入错误，请稍后再试，为了您的账号安全，请及时修改您的账号密码");
			
			
			default: return i18n.translate("未知错误");
		}
		
	}

	
	
}
