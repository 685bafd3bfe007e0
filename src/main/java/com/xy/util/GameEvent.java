package com.xy.util;

import com.xy.log.SLog;

import gnu.trove.set.hash.TIntHashSet;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * Event codes; every public field must hold a distinct int, and main checks this by reflection.
 */
public class GameEvent {
	public static final int EVENT_MAP_PLAYER_ADDED          = 201;
	public static final int EVENT_MAP_PLAYER_LOADED         = 202;
	public static final int EVENT_MAP_PLAYER_REMOVED        = 203;
	
	/*
	 * EVENT_ADD_TEMP_FRIEND2:i链接上code，ids:多个玩家id
	 */
	public static final int EVENT_ADD_TEMP_FRIEND2          = 495;
	
	
	/*
	 * EVENT_ADD_TEMP_FRIEND:ii目标ID，链接上code
	 */
	public static final int EVENT_ADD_TEMP_FRIEND           = 496;
	
	/* EVENT_ADD_ENERMY_FRIEND:目标ID
	 */
	public static final int EVENT_ADD_ENERMY_FRIEND         = 497;
	
	/* EVENT_ADD_BLACK_FRIEND:目标ID
	 */
	public static final int EVENT_ADD_BLACK_FRIEND          = 498;
	
	/* EVENT_ADD_FRIEND:目标ID,第几个?
	 */
	public static final int EVENT_ADD_FRIEND                = 499;
	
	
	/* EVENT_CHANGE_MAP_QUEST_REFRESH:-- null
	 */
	public static final int EVENT_CHANGE_MAP_QUEST_REFRESH  = 500;
	
	
	/* EVENT_PLAYER_LEVELUP:-- null
	 */
	public static final int EVENT_PLAYER_LEVELUP            = 501; 
	
	
	
	/* EVENT_BATTLE_VALUE_REFRESH:i 战斗力
	 */
	public static final int EVENT_BATTLE_VALUE_REFRESH      = 502; 
	
	
	/* EVENT_PLAYER_PK_MOVE:i 移动的技能id
	 */
	public static final int EVENT_PLAYER_PK_MOVE            = 503; 
	
	
	/* EVENT_PLAYER_PK_ATTACKED:i 我的目标id
	 */
	public static final int EVENT_PLAYER_PK_ATTACKED        = 504; 
	
	
	/* EVENT_PK_END:-- null
	 */
	public static final int EVENT_PK_END                    = 505; 
	
	
	/* EVENT_PK_DIE:-- null
	 */
	public static final int EVENT_PK_DIE                    = 506; 
	
	
	/* EVENT_BAG_CHANGED:-- null
	 */
	public static final int EVENT_BAG_CHANGED               = 507; 
	
	
	public static final int EVENT_PRESTIGE_VALUE_REFRESH    = 508; 
	
	
	
	/* EVENT_PLAYER_LOGINED: null
	 */
	public static final int EVENT_PLAYER_LOGINED            = 603; 
	public static final int EVENT_PLAYER_LOGOUTED           = 604; 
	
	
	/* EVENT_FINISH_QUEST: i 任务id
	 */
	public static final int EVENT_FINISH_QUEST              = 611; 
	
	
	/* EVENT_GATHER_FINISH: i itemid
	 */
	public static final int EVENT_GATHER_FINISH             = 620; 
	
	/* EVENT_SHOP_BUY_OK: i 道具模版id, i nums
	 */
	public static final int EVENT_SHOP_BUY_OK               = 802; 
	
	/* EVENT_IBUY: i 道具模版id, i IBuyId, i nums
	 */
	public static final int EVENT_IBUY                      = 805;
	
	/* EVENT_UNIT_DIE: id targetId, int runeid, int amount
	 */
	public static final int EVENT_UNIT_DIE                  = 903;
	
	/* EVENT_GETITEM: int[][]{ t[0], 模版id, t[1], num, t[1], num,}, tag
	 */
	public static final int EVENT_GETITEM                   = 933;
	
	/* EVENT_MAIL_DELETE: int mailid
	 */
	public static final int EVENT_MAIL_DELETE               = 934;
	
	/* EVENT_PLAYER_CREATED: id playerid
	 */
	public static final int EVENT_PLAYER_CREATED              = 935;
	
	/* EVENT_PLAYER_DELETED: id playerid
	 */
	public static final int EVENT_PLAYER_DELETED              = 936;
	
	/* EVENT_MILITARY_EXPLOIT_ADD: int amount
	 */
	public static final int EVENT_MILITARY_EXPLOIT_ADD        = 937;
	
	/* EVENT_MUSOU_UNIT_DIE: id userId, int amount
	 */
	public static final int EVENT_MUSOU_UNIT_DIE              = 938;
		
	/* EVENT_CHARGE_RESULT: int status, id userid, int itemId,tag
	 */
	public static final int EVENT_CHARGE_RESULT             = 999;
	
	
	/**
	 * Reads each public field with f.get(null) cast to Integer, so every public field here must be
	 * a static int, or the cast fails. Throws on the first duplicate, then prints up to COUNT
	 * unused codes in the range.
	 */
	public static void main(String[] args) throws IllegalArgumentException, IllegalAccessException { 
		int MIN_VALUE = 1000;
		int MAX_VALUE = 13001;
		int COUNT = 30;
		
		TIntHashSet set =new TIntHashSet();
		Field[] fields = GameEvent.class.getFields();
		for (Field f : fields) {
			int code = ((Integer)f.get(null)).intValue();
			if (set.contains(code) ) {
				throw new IllegalArgumentException(MessageFormat.format("GameEvent.class duplicated : {0} = {1}", f.toString(), String.valueOf(code)));
			}
			set.add(code);
		}
		// MAX_VALUE is exclusive, so the last code checked is 13000; since every code above is
		// below 1000, the free codes printed are 1000 to 1029.
		for (int i=MIN_VALUE;i<MAX_VALUE;i++){
			if(!set.contains(i)){
				SLog.info("[FREEEVENTCODE]VALUE["+i+"]");
				COUNT --;
			}
			if(COUNT<=0){
				return ;
			}
		}
	}
}
