/*
 * Global player and session settings; all but EQUIP_MAX are non-final, so code can reassign them
 * at runtime.
 */
package com.xy.util;

public class Const {
	
	public static int     LEVEL_MAX                  = 0;		    //玩家最大等级
	public static int     LEVEL_RENAME               = 6;		    // 玩家重命名所需的等级
	
	public static final int EQUIP_MAX   = 14;    			//玩家装备栏位数量

	public static int     NAME_MAX_LENGTH            = 15;		  //角色名最大长度
	public static String  AOTO_NAME_PREFIX           = "*Player_";  //自动命名的前缀
	
	public static String  SESSION_LANGUAGE_DEFAULT      = "en_US";
}
