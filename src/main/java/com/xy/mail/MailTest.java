/*
 * Manual check that sends one system mail, through the MailService from the default service
 * container, to role 11.
 */
package com.xy.mail;

import com.xy.service.MailService;

import jif.service.ServiceContainer;
import jif.util.CommonUtil;

public class MailTest {

	public static void main(String[] args) {
		int roleId = 11;
		loginSend(roleId);
	}
	public static void loginSend(int playerId){
		MailService ms = ServiceContainer.getDefault().get(MailService.class);
		ms.sendSystemMail("系统", playerId, "登录测试邮件", "随便给你个啥吧", createMailAttachment(), "LOGIN_TEST");
	}
	public static MailAttachment[] createMailAttachment(){
		CommonUtil.RND.nextInt(100);
		if(CommonUtil.RND.nextInt(100)>=0){
			return new MailAttachment[0];
		}else{
			return null;
		}
		
	}
}
