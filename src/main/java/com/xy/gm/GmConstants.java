/*
 * Holds shared GM constants: a key string, the maximum combined mail title and message length, and
 * the numeric codes of recharge results.
 */
package com.xy.gm;

public interface GmConstants {

	public static final String TB_KEY = "YOUR_TB_KEY";
	
	int MAILCONTENTLEN = 10000; //最长邮件内容
	
	public static enum TbRechargeResultEnum{
		sucess(0),
		account_not_exist(1),
		sign_error(2),
		server_error(3),
    	other_error (999);
		
		private int value;
		
		private TbRechargeResultEnum(int value){
			this.value = value;
		}
		
		public int getValue(){
			return this.value;
		}
	}
	
}
