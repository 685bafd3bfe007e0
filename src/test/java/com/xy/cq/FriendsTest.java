/*
 * Exercises the search, friend, blacklist and recent-contact requests between three logged-in
 * roles, then relogs the first role twice to check what the server kept. Social.ids pulls the id
 * field out of a list in a reply, so each assertion compares ordered id lists. The first relog
 * depends on the lists built before it, and the second depends on the unblock done in the first.
 */
package com.xy.cq;

import static com.xy.cq.Social.chat;
import static com.xy.cq.Social.ids;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** 3173-3182 friends, blacklist and recent contacts; the lists are kept over a relog. */
public class FriendsTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void friendsAndBlacklistSurviveARelog() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2); TestPlayer c = TestPlayer.ready(3)) {
			// 3176 searches by name and must find b and nobody else.
			assertEquals(Arrays.asList(b.roleId), ids(a.client.call(req(3176, "name", b.name)), "players", "id"));
			assertEquals(b.roleId, a.client.call(req(3173, "pIds", "" + b.roleId, "FromType", 1)).getInt("id"));
			assertEquals(c.roleId, a.client.call(req(3173, "pIds", "" + c.roleId, "FromType", 1)).getInt("id"));
			// c is blacklisted after being befriended; the empty friend list after b's removal
			// shows that blacklisting also drops c from the friends.
			assertEquals(c.roleId, a.client.call(req(3179, "targetId", c.roleId)).getInt("id"));
			assertEquals(Arrays.asList(c.roleId), ids(a.client.call(req(3178)), "blacklist", "id"));
			assertEquals(b.roleId, a.client.call(req(3174, "targetId", b.roleId)).getInt("id"));
			assertEquals(Collections.emptyList(), ids(a.client.call(req(3175)), "friends", "id"));

			// a private message makes b a recent contact; 3181 befriends the recent contacts,
			// 3182 the nearby players given, but not one on the blacklist
			a.client.send(chat(4, "hi", b.roleId));
			// Waits for b to receive the private message, then polls 3177 up to 50 times, 20 ms
			// apart, because the recent contact can appear after delivery.
			b.client.await(3007);
			for (int i = 0; i < 50 && ids(a.client.call(req(3177)), "RelationList", "id").isEmpty(); i++) {
				Thread.sleep(20);
			}
			assertEquals(Arrays.asList(b.roleId), ids(a.client.call(req(3177)), "RelationList", "id"));
			assertEquals(Arrays.asList(b.roleId), ids(a.client.call(req(3181)), "friends", "id"));
			// Both ids are sent, joined by '#', but c is on the blacklist, so only b comes back.
			assertEquals(Arrays.asList(b.roleId), ids(a.client.call(req(3182, "pIds", c.roleId + "#" + b.roleId)), "friends", "id"));

			// The role leaves before again() logs it back in, so the lists that follow come from
			// what the server stored.
			Social.leave(a);
			try (TestPlayer back = a.again()) {
				back.enterMap();
				assertEquals(Arrays.asList(b.roleId), ids(back.client.call(req(3175)), "friends", "id"));
				assertEquals(Arrays.asList(c.roleId), ids(back.client.call(req(3178)), "blacklist", "id"));
				// 3180 lifts c's block; the second relog then shows an empty blacklist, and 3182
				// can befriend c.
				assertEquals(c.roleId, back.client.call(req(3180, "targetId", c.roleId)).getInt("id"));
				Social.leave(back);
			}
			try (TestPlayer back = a.again()) {
				back.enterMap();
				assertEquals(Collections.emptyList(), ids(back.client.call(req(3178)), "blacklist", "id"));
				back.client.call(req(3182, "pIds", "" + c.roleId));
				// Compared as sets so the check does not depend on the order the friends are
				// listed in.
				assertTrue(new HashSet<>(ids(back.client.call(req(3175)), "friends", "id"))
						.equals(new HashSet<>(Arrays.asList(b.roleId, c.roleId))));
			}
		}
	}
}
