/*
 * Checks that leaving saves a player. The test sets the level, moves, swaps bag grids 0 and 5 and
 * sends 3006, then logs in again to find level, position and item 1001 in grid 5. It then moves
 * again and leaves only by closing the socket, expecting the new x.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;

/** 3006 exit and closing the socket (10002): the player is saved and unloaded; a new login shows the saved state. */
public class LeaveTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void exitAndDisconnectSaveThePlayer() throws Exception {
		TestPlayer tp = TestPlayer.ready(5);
		tp.player().setLevel(7);
		Actions.moveTo(tp, 53, 52);
		CqPacket swap = new CqPacket((short) 3011);
		swap.put("gridId0", 0);
		swap.put("gridId1", 5);
		tp.client.send(swap);
		tp.client.send(new CqPacket((short) 3006));
		// Waits for the socket to close and the role to go offline before logging in again.
		EnterWorldTest.assertClosed(tp.client);
		tp.close();
		Social.awaitOffline(tp.roleId);

		try (TestPlayer back = tp.again()) {
			assertEquals(7, back.loginReply.getInt("level"));
			assertEquals(53f, back.loginReply.getFloat("x"), 0.01f);
			assertEquals(52f, back.loginReply.getFloat("z"), 0.01f);
			int inGrid5 = -1;
			// inGrid5 stays -1 if grid 5 is empty.
			for (HashMap<String, Object> g : TestPlayer.list(back.client.call(new CqPacket((short) 3009)), "inBag")) {
				if ((Integer) g.get("gridId") == 5) {
					inGrid5 = (Integer) g.get("itemId");
				}
			}
			assertEquals(1001, inGrid5);

			back.enterMap();
			Actions.moveTo(back, 56, 57);
			back.client.call(new CqPacket((short) 3033));
		}
		// closing the socket (10002) saves as well
		Social.awaitOffline(tp.roleId);
		try (TestPlayer back = tp.again()) {
			assertEquals(56f, back.loginReply.getFloat("x"), 0.01f);
		}
	}
}
