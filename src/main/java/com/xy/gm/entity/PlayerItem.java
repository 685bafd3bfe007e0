/*
 * Carries one item grant as a mutable bean: the no-argument constructor and setters let a form
 * binder fill it, and any int left unset stays 0, which makes type the bag case.
 */
package com.xy.gm.entity;

import java.io.Serializable;

/**
 * GM addItem form.
 */
public class PlayerItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String itemPlayer; // 玩家名, \r\n分隔
	private int type; // 0 背包; 1 and 2 skip the item check, 2 adds nothing
	private int itemId;
	private int itemNum;

	public PlayerItem() {
	}

	public String getItemPlayer() {
		return itemPlayer;
	}

	public void setItemPlayer(String itemPlayer) {
		this.itemPlayer = itemPlayer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemNum() {
		return itemNum;
	}

	/**
	 * Stored as given; no check rejects zero or negative counts.
	 */
	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}
}
