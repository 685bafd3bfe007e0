/*
 * Serializable data holder for a ban on one player: a player string, three int ban settings for
 * login, chat and online state, and an int benTime. It has no logic beyond plain getters and
 * setters.
 */
package com.xy.gm.entity;

import java.io.Serializable;

public class PlayerBan implements Serializable {
	/**
	 * Fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 8154812095593884229L;

	private String banPlayer;
	private int banLogin;
	private int banChat;
	private int banOnline;// 封在线
	private int benTime;

	public int getBanOnline() {
		return banOnline;
	}

	public void setBanOnline(int banOnline) {
		this.banOnline = banOnline;
	}

	public String getBanPlayer() {
		return banPlayer;
	}

	public void setBanPlayer(String banPlayer) {
		this.banPlayer = banPlayer;
	}

	public int getBanLogin() {
		return banLogin;
	}

	public void setBanLogin(int banLogin) {
		this.banLogin = banLogin;
	}

	public int getBanChat() {
		return banChat;
	}

	public void setBanChat(int banChat) {
		this.banChat = banChat;
	}

	public int getBenTime() {
		return benTime;
	}

	public void setBenTime(int benTime) {
		this.benTime = benTime;
	}

}
