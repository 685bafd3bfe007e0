/*
 * Two-state enums for login bans and chat bans, carrying no values.
 */
package com.xy.def;

public class GameConstants {
	public static enum Banlogin {
		login, banLogin;
	}

	public static enum Banchat {
		chat, banChat;
	}
}
