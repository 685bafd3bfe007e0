/*
 * Abstract base for gift activities that adds only integer gift-type codes 1 to 8 on top of the
 * common activity base.
 */
package com.xy.activity;

public abstract class AbstractGiftActivityImpl extends AbstractActivityImpl {
	public static final int GIFT_TYPE_UNCHARGED = 1;
	public static final int GIFT_TYPE_SUGGESTED = 2;// 推荐(新手)礼包
	public static final int GIFT_TYPE_LEVELS = 3;// 等级礼包
	public static final int GIFT_TYPE_DAILY = 4;// 每日礼包
	public static final int GIFT_TYPE_GENERAL = 5;// 通用礼包
	public static final int GIFT_TYPE_ACT = 6;// 活动礼包
	public static final int GIFT_TYPE_PUSH = 7;// 推送礼包
	public static final int GIFT_TYPE_DIAMOND = 8;// 钻石礼包
}
