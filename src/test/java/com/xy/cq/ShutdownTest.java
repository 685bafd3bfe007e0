/*
 * Runs a separate server in a child process with its own player and GM ports. It gives a new role
 * gold and a dropped item through chat cheats and sends the role a mail over the GM port. It then
 * stops the child and checks the database directly and through a restarted child.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;

import jif.persist.EntityManagerFactory;
import jif.persist.impl.HibernateEntityManager;

/**
 * Shutdown: SIGTERM runs the shutdown hook, which saves the online players and flushes mail
 * and map data; the restarted server has them. The server runs in a process of its own.
 */
public class ShutdownTest {
	/**
	 * Kept in a field so that kill can close the child process after the test, even when an
	 * assertion fails.
	 */
	private ChildServer server;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@After
	public void kill() {
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Chat on channel 1 with target 0. /tm unlocks cheats, so later lines such as gold 234 run as
	 * commands.
	 */
	private static void chat(TestClient c, String text) throws Exception {
		CqPacket chat = new CqPacket((short) 3007);
		chat.put("contend", text);
		chat.put("channel", 1);
		chat.put("targetId", 0L);
		c.send(chat);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sigtermSavesOnlinePlayersAndFlushesDataForTheRestart() throws Exception {
		server = new ChildServer();
		server.start();
		String account = TestPlayer.unique("acc");
		String title = TestPlayer.unique("t");
		int roleId;
		try (TestClient c = new TestClient(server.playerPort)) {
			int userId = TestPlayer.login(c, account, "pw").getInt("userId");
			roleId = ChildServer.createRole(c, userId, TestPlayer.unique("r"), 1);
			int gold = ChildServer.enter(c, userId, roleId).getInt("gold");
			chat(c, "/tm");
			chat(c, "gold 234");
			chat(c, "drop 3001 1");
			// The 3033 round trip returns once the server has handled the earlier chat lines, so
			// the cheats are applied before the mail and the stop.
			c.send(new CqPacket((short) 3033));
			c.await(3033);
			assertEquals("{\"code\":0}", GmHttp.post(server.gmPort, "sendMail",
					"type", 0, "playerId", roleId, "title", title, "message", "kept"));
			server.stop();
			// The log must show the shutdown completed; the whole log becomes the failure message.
			assertTrue(server.logText(), server.logText().contains("[SHUTDOWN]STAT[ok]"));

			HibernateEntityManager db = (HibernateEntityManager) EntityManagerFactory.createManager();
			assertEquals(1, db.nativeQuery("select id from mail where destid = ? and title = ?", roleId, title).size());
			// A set lastLogoutTime shows the hook saved the online player.
			assertNotNull(db.nativeQuery("select lastLogoutTime from player where id = ?", roleId).get(0));

			server.start();
			try (TestClient again = new TestClient(server.playerPort)) {
				TestPlayer.login(again, account, "pw");
				// Gold from before the cheat plus 234 shows that the saved currency survived the
				// restart.
				assertEquals(gold + 234, ChildServer.enter(again, userId, roleId).getInt("gold"));
				boolean dropBack = false;
				// 3024 lists the map units; a unit of type 4 with id 3001 is taken as the dropped
				// item.
				for (HashMap<String, Object> unit : (HashMap<String, Object>[]) again.call(new CqPacket((short) 3024)).get("units")) {
					dropBack |= "4".equals(String.valueOf(unit.get("type"))) && "3001".equals(String.valueOf(unit.get("id")));
				}
				assertTrue("the dropped item is not on the ground after the restart", dropBack);
			}
		}
	}
}
