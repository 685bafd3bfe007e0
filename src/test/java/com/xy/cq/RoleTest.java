/*
 * Drives the role requests of test accounts over the client connection and checks the replies
 * against each other and against the actor rows that ActorDAO reads from the database. The tests
 * cover creating, listing and deleting roles, the two-role limit, a name already taken by another
 * account, and refusals when one account names another's user or role id. Refusals come back as
 * 3003 packets carrying a message text. A successful creation answers as 3035 with the account's
 * role list.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;
import com.xy.world.player.ActorDAO;

/** 3034 role list, 3035 create role, 3037 delete role. */
public class RoleTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/**
	 * Sends 3034 for server 1 with the player's own user id and returns the answer.
	 */
	private static CqPacket list(TestPlayer tp) throws Exception {
		CqPacket p = new CqPacket((short) 3034);
		p.put("serverId", 1);
		p.put("userId", tp.userId);
		return tp.client.call(p);
	}

	@Test
	public void createListAndDeleteRoles() throws Exception {
		try (TestPlayer tp = TestPlayer.account()) {
			// A fresh account starts with no roles.
			assertEquals(0, TestPlayer.roles(list(tp)).length);
			String first = TestPlayer.unique("a");
			String second = TestPlayer.unique("b");
			CqPacket created = tp.createRole(first, 3);
			assertEquals(3035, created.service);
			// roleIdIn gives the id of the named role in a reply; -1 means the name is absent, as
			// the check after deletion relies on.
			int firstId = TestPlayer.roleIdIn(created, first);
			assertTrue(firstId > 0);
			assertEquals(3, ((Number) TestPlayer.roles(created)[0].get("job")).intValue());
			// The 3035 reply lists every role of the account, so after the second creation it
			// holds two.
			assertEquals(2, TestPlayer.roles(tp.createRole(second, 6)).length);

			CqPacket listed = list(tp);
			assertEquals(2, TestPlayer.roles(listed).length);
			assertEquals(firstId, TestPlayer.roleIdIn(listed, first));
			// the list is what MariaDB holds, as a restarted server reads it
			assertEquals(2, new ActorDAO().getActorsByAccId(tp.userId).size());

			CqPacket del = new CqPacket((short) 3037);
			del.put("serverId", 1);
			del.put("userId", tp.userId);
			del.put("roleId", firstId);
			// The 3037 reply carries the remaining roles: one after the first is deleted.
			CqPacket after = tp.client.call(del);
			assertEquals(1, TestPlayer.roles(after).length);
			assertEquals(-1, TestPlayer.roleIdIn(list(tp), first));
			assertEquals(1, new ActorDAO().getActorsByAccId(tp.userId).size());
		}
	}

	@Test
	public void thirdRoleAndTakenNameAreRefused() throws Exception {
		try (TestPlayer tp = TestPlayer.account(); TestPlayer other = TestPlayer.account()) {
			String taken = TestPlayer.unique("t");
			// The first account claims the name, so the second account's attempt with it is
			// refused.
			assertEquals(3035, tp.createRole(taken, 1).service);
			CqPacket sameName = other.createRole(taken, 2);
			assertEquals(3003, sameName.service);
			assertEquals("The role name is already taken", sameName.getString("msg"));

			// tp's second role succeeds, its third is refused, and the listed count stays at two.
			assertEquals(3035, tp.createRole(TestPlayer.unique("t"), 2).service);
			CqPacket third = tp.createRole(TestPlayer.unique("t"), 4);
			assertEquals(3003, third.service);
			assertEquals("An account can hold at most two roles", third.getString("msg"));
			assertEquals(2, TestPlayer.roles(list(tp)).length);
		}
	}

	@Test
	public void rolesOfAnotherAccountAreRefused() throws Exception {
		try (TestPlayer owner = TestPlayer.account(); TestPlayer other = TestPlayer.account()) {
			String name = TestPlayer.unique("o");
			int roleId = TestPlayer.roleIdIn(owner.createRole(name, 5), name);

			CqPacket login = new CqPacket((short) 3005);
			login.put("serverId", 1);
			login.put("userId", other.userId);
			login.put("roleId", roleId);
			other.client.send(login);
			// Logging in with a role id owned by another account is refused with a 3003.
			assertEquals("This role does not belong to your account", other.client.await(3003).getString("msg"));

			CqPacket del = new CqPacket((short) 3037);
			del.put("serverId", 1);
			del.put("userId", other.userId);
			del.put("roleId", roleId);
			// Deleting a foreign role answers with code 102, and the role is still listed for its
			// owner at the end.
			assertEquals(102, other.client.call(del).getInt("code"));

			CqPacket foreignList = new CqPacket((short) 3034);
			foreignList.put("userId", owner.userId);
			// A list request for the owner's user id, sent over the other account's connection, is
			// refused.
			other.client.send(foreignList);
			assertEquals("Invalid account id", other.client.await(3003).getString("msg"));
			assertEquals(roleId, TestPlayer.roleIdIn(list(owner), name));
		}
	}

	@Test
	public void anOnlineRoleStaysWhenAnotherAccountPicksIt() throws Exception {
		// Here the owner is online. The refused pick by another account must leave the owner
		// logged in, which a non-null owner.player() shows.
		try (TestPlayer owner = TestPlayer.ready(1); TestPlayer other = TestPlayer.account()) {
			CqPacket login = new CqPacket((short) 3005);
			login.put("serverId", 1);
			login.put("userId", other.userId);
			login.put("roleId", owner.roleId);
			other.client.send(login);
			assertEquals("This role does not belong to your account", other.client.await(3003).getString("msg"));
			assertNotNull(owner.player());
		}
	}
}
