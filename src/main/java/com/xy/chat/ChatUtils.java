/*
 * Holds chat constants: key suffixes for private messages and recent contacts, their size limits
 * of 50 and 10, broadcast kind codes, and sub-type and function-type codes.
 */
package com.xy.chat;

public class ChatUtils {
	public static final String ID_SUFFIX_PM = "PrivateMessages";
	public static final String ID_SUFFIX_RC = "RecentContacts";
	/**
	 * These limits are not final, so any caller can change them at runtime for the whole process.
	 */
	public static int PRIVATE_MESSAGE_LIMIT = 50;
	public static int RECENT_CONTACTS_LIMIT = 10;
	/** 系统广播 */
	public static final byte SYSTEM_BROAD_CAST = 1;
	/** 游戏广播 */
	public static final byte GAME_BROAD_CAST = 2;
	public static int CHAT_SUB_TYPE_NORMAL_WORLD = 0;// 0:普通世界
	public static int CHAT_SUB_TYPE_PERSONAL_WORLD = 1;// 1:个人频道
	 
	public static int CHAT_FUNCTION_TYPE_NONE = 0;// 普通 NONE
	public static int CHAT_FUNCTION_TYPE_PERSONALCHALLENGE = 1;// 个人征途
	public static int CHAT_FUNCTION_TYPE_GLOBALCHALLENGE = 2;// 势力征途
	public static int CHAT_FUNCTION_TYPE_LEGIONINSTANCE = 3;//军团副本
}
