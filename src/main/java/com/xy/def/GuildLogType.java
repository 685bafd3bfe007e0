/*
 * Guild log event kinds whose byte values match positions 0..9. getType indexes an array copied
 * once, which avoids the clone that values() makes on each call.
 */
package com.xy.def;

public enum GuildLogType {
	NONE(             (byte)0x0),
	JOIN_GUILD(       (byte)0x1),
	QUIT_GUILD(       (byte)0x2),
	TRANSFER_GUILD(   (byte)0x3),		//转换族长
	PROMOTION(    (byte)0x4),		//提升为会员
	DISMISS(     		(byte)0x5),		//开除
	MODIFY_ANNOU(    	(byte)0x6),		//更改公告
	CREATE_GUILD(			(byte)0x7),		//创建行会
	PERMIT_JOIN(			(byte)0x8),		//允许入会
	DEMOTION(			(byte)0x9),		//降为会员
	
	;
	
	
	/** index到对象的映射，加速查表 */
	static GuildLogType[] values;
	static{
		GuildLogType[] gt = GuildLogType.values();
		values = new GuildLogType[gt.length];
		System.arraycopy(gt, 0, values, 0, gt.length);
	}
	
	private byte value;
	
	private GuildLogType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
	
	public static GuildLogType getType(int category)
	{
		// Out-of-range categories, including negative ones, throw ArrayIndexOutOfBoundsException
		// from this access.
		GuildLogType ret = values[category];
		if (ret != null)
			return ret;
		else
			throw new IllegalArgumentException();
	}
}
