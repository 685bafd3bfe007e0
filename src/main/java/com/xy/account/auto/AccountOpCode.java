/*
 * Short op codes for account messages, mostly paired as a CLIENT request followed by the next
 * number for its SERVER reply. The message classes return these from getOpCode and getCCode, and
 * no two constants here share a value.
 */
package com.xy.account.auto;

public class AccountOpCode {
	/** 自动注册用户*/
	public static final short ACCOUNT_QUICKREG_CLIENT = 13001;

	public static final short ACCOUNT_QUICKREG_SERVER = 13002;

	public static final short ACCOUNT_REG_CLIENT = 13003;

	public static final short ACCOUNT_REG_SERVER = 13004;

	public static final short ACCOUNT_LOGIN_CLIENT = 13005;

	public static final short ACCOUNT_LOGIN_SERVER = 13006;

    /** 登录 通过渠道*/
    public static final short ACCOUNT_LOGIN_PARTNER_CLIENT = 13007;

	/** 请求修改账号*/
	public static final short ACCOUNT_CHANGENAME_CLIENT = 13009;

	public static final short ACCOUNT_CHANGENAME_SERVER = 13010;

	/** 请求修改密码*/
	public static final short CHANGE_PASSWORD_CLIENT = 13011;

	public static final short CHANGE_PASSWORD_SERVER = 13012;

	/** 请求订单号*/
	public static final short PARTNER_GET_ORDER_CLIENT = 13013;

	public static final short PARTNER_GET_ORDER_SERVER = 13014;

	/** cq抛出信息*/
	public static final short CHARGE_NOTIFY_SERVER = 13015;

	/** 请求找回账号*/
	public static final short GET_BACK_ACCOUNT_CLIENT = 13016;

	public static final short GET_BACK_ACCOUNT_SERVER = 13017;

    /** 请求绑定账号*/
    public static final short BIND_ACCOUNT_CLIENT = 13018;

    public static final short BIND_ACCOUNT_SERVER = 13019;

    /**
     * Its request carries nothing beyond the serial; the QUERY_ALIAS_SERVER reply carries the
     * alias and nick name lists.
     */
    public static final short QUERY_ALIAS_CLIENT = 13020;

    public static final short QUERY_ALIAS_SERVER = 13021;

}
