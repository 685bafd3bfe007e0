/*
 * Loads PlayerFriends records, one by id or all of them, through BaseDAO's find and query helpers.
 */
package com.xy.world.player.relationship;

import com.xy.db.BaseDAO;

import java.util.List;

public class PlayerFriendsDAO extends BaseDAO<PlayerFriends> {

	public PlayerFriends getFriendshipById(int id) {
		return find(PlayerFriends.class, id);
	}

	public List<PlayerFriends> getAllFriendship() {
		return query(PlayerFriends.class, "from playerfriends");
	}
}
