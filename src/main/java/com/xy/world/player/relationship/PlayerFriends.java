/*
 * Holds one player's two FriendList maps, friends and friendBacks, together with a change flag.
 * Each add or remove stamps or drops an entry and sets isChange to true. Nothing here clears the
 * flag except setChange.
 */
package com.xy.world.player.relationship;

import com.xy.data.DataService;

public class PlayerFriends {

	private int id;
	private FriendList friends;
	private FriendList friendBacks;
	private boolean isChange;

	/**
	 * Both lists stay null with this constructor, so they must be set before isFull or any add or
	 * remove is called.
	 */
	public PlayerFriends() {

	}

	public PlayerFriends(int id) {
		this.id = id;
		this.friends = new FriendList();
		this.friendBacks = new FriendList();
	}

	public boolean isFull() {
		// Only friends is counted, not friendBacks. For example, with a limit of 50 and 50
		// friends, this returns true.
		return DataService.settings.getFriend_maxLimit() <= friends.getFriends().size();
	}

	public void addFriend(int id) {
		// Adding an id that is already present overwrites its time with the current milliseconds.
		friends.getFriends().put(id, System.currentTimeMillis());
		isChange = true;
	}

	public void removeFriend(int id) {
		// The flag is set even when the id was not in the map.
		friends.getFriends().remove(id);
		isChange = true;
	}

	public void addBackFriend(int id) {
		friendBacks.getFriends().put(id, System.currentTimeMillis());
		isChange = true;
	}

	public void removeBackFriend(int id) {
		friendBacks.getFriends().remove(id);
		isChange = true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public FriendList getFriends() {
		return friends;
	}

	public void setFriends(FriendList friends) {
		this.friends = friends;
	}

	public boolean isChange() {
		return isChange;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public FriendList getFriendBacks() {
		return friendBacks;
	}

	public void setFriendBacks(FriendList friendBacks) {
		this.friendBacks = friendBacks;
	}

}
