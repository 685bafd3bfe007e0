package com.xy.cq;

import com.xy.item.bag.Bag;
import com.xy.item.bag.BagGrid;
import com.xy.net.CqPacket;

/** Requests, cheats and relogs shared by the NPC, crafting, warehouse and mall tests. */
public class Npcs {
	/** A request of the given service; fields come as name, value pairs (int or String values). */
	public static CqPacket req(int service, Object... fields) {
		CqPacket p = new CqPacket((short) service);
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] instanceof String) {
				p.put((String) fields[i], (String) fields[i + 1]);
			} else {
				p.put((String) fields[i], (int) (Integer) fields[i + 1]);
			}
		}
		return p;
	}

	/** Unlocks the chat cheats, runs the commands and returns once the server has handled them. */
	public static void cheat(TestPlayer tp, String... commands) throws Exception {
		tp.client.send(req(3007, "channel", 1, "contend", "/tm"));
		for (String c : commands) {
			tp.client.send(req(3007, "channel", 1, "contend", c));
		}
		tp.client.call(req(3033, "time", 1));
	}

	/**
	 * Sends the request and returns the text of the next 3004 toast, or null when none comes; the
	 * other answers to the request are read and dropped.
	 */
	public static String toast(TestPlayer tp, CqPacket request) throws Exception {
		tp.client.send(request);
		CqPacket t = tp.client.await(3004);
		tp.client.call(req(3033, "time", 1));
		return t == null ? null : t.getString("msg");
	}

	/**
	 * Closes the player's current client, waits until the server has logged the role out, and logs
	 * the same role in again on a new client; returns that client once the player is READY.
	 */
	public static TestClient relog(TestPlayer tp, TestClient current) throws Exception {
		current.close();
		waitFor(() -> tp.player() == null);
		TestClient c = new TestClient(ServerFixture.playerPort());
		TestPlayer.login(c, tp.account, tp.password);
		c.call(req(3005, "serverId", 1, "userId", tp.userId, "roleId", tp.roleId));
		c.send(req(3019));
		waitFor(() -> tp.player() != null && tp.player().isReady());
		return c;
	}

	/** Waits up to 10 s for the condition. */
	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The first bag grid holding the item, or null. */
	public static BagGrid grid(Bag bag, int itemId) {
		for (BagGrid g : bag.getGrids()) {
			if (g != null && g.getItem() != null && g.getItem().getId() == itemId) {
				return g;
			}
		}
		return null;
	}
}
