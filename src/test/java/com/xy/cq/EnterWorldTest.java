/*
 * Logs roles in over the player port and checks the login reply, the server-side Player, the 3024
 * list of nearby units and the 3025 unit arrivals. It then checks that a second connection logging
 * in the same role closes the first connection and replaces its Player. assertClosed is also used
 * by other test classes to wait for a server-side disconnect.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.net.SocketException;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/** 3005 role login, 3019 in map, 3024 units around; a second login of the role takes it over. */
public class EnterWorldTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void newRoleEntersItsBirthMapAndSeesOthers() throws Exception {
		// Role b logs in after a, so a is already in the map when b arrives and appears among b's
		// 3025 arrivals.
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(4)) {
			assertEquals(a.roleId, a.loginReply.getInt("id"));
			assertEquals(a.userId, a.loginReply.getInt("accId"));
			assertEquals(a.name, a.loginReply.getString("name"));
			assertEquals(1001, a.loginReply.getInt("mapId"));
			Player p = a.player();
			assertTrue(p.isReady());
			assertEquals(1001, p.getMapId());

			// The loop only sets seen and fails nowhere, so any entry carrying b's name passes.
			CqPacket units = a.client.call(new CqPacket((short) 3024));
			boolean seen = false;
			for (HashMap<String, Object> u : TestPlayer.list(units, "units")) {
				seen |= b.name.equals(u.get("name"));
			}
			assertTrue("3024 lists the other player nearby", seen);

			// b entered next to a: a and the town's NPCs came to b as it entered (3025)
			FieldPlayer fb = new FieldPlayer(b);
			// await waits up to 5 s for a's arrival; seen then first scans the packets already
			// read, so an NPC arrival read while waiting for a is reused.
			assertNotNull(fb.await(u -> u.service == 3025 && a.name.equals(FieldPlayer.unit(u).get("name")), 5000));
			assertNotNull(fb.seen(u -> u.service == 3025 && ((Number) FieldPlayer.unit(u).get("type")).intValue() == 3, 1000));
		}
	}

	@Test
	public void secondLoginOfTheRoleTakesItOver() throws Exception {
		try (TestPlayer first = TestPlayer.ready(2);
				TestClient second = new TestClient(ServerFixture.playerPort())) {
			Player before = first.player();
			// The second client logs in to the first role's account (ret 1) before sending 3005
			// for the same role.
			assertEquals(1, TestPlayer.login(second, first.account, first.password).getInt("ret"));
			CqPacket login = new CqPacket((short) 3005);
			login.put("serverId", 1);
			login.put("userId", first.userId);
			login.put("roleId", first.roleId);
			CqPacket reply = second.call(login);
			assertNotNull(reply);
			assertEquals(first.roleId, reply.getInt("id"));
			// The takeover must close the first connection and build a new Player, leaving the old
			// one without a session.
			assertClosed(first.client);
			Player after = first.player();
			assertNotSame(before, after);
			assertNull(before.getSession());
		}
	}

	/** The server has closed the connection: reads end without another packet. */
	static void assertClosed(TestClient client) throws Exception {
		try {
			// A null read fails at once as a connection still open; packets still in flight are
			// read past, up to 1000, and only an EOF or socket exception counts as closed.
			for (int i = 0; i < 1000; i++) {
				if (client.read() == null) {
					fail("connection still open");
				}
			}
		} catch (EOFException | SocketException closed) {
			return;
		}
		// Reaching here means 1000 packets arrived without the connection closing.
		fail("connection still open");
	}
}
