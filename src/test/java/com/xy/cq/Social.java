package com.xy.cq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.xy.ObjectAccessor;
import com.xy.net.CqPacket;

/** Small client-side helpers for the chat, friend and team tests. */
public class Social {
	/** 3007 on the given channel to the given target (0 for none). */
	public static CqPacket chat(int channel, String text, int targetId) {
		return Npcs.req(3007, "channel", channel, "contend", text, "targetId", targetId);
	}

	/** The texts of the next n chat messages the client gets. */
	public static List<String> messages(TestClient c, int n) throws Exception {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			CqPacket m = c.await(3007);
			assertNotNull("chat message " + i, m);
			texts.add(m.getString("message"));
		}
		return texts;
	}

	/** The packets of the given service that reach the client before the answer of a 3033 sent now. */
	public static List<CqPacket> before(TestClient c, int service) throws Exception {
		List<CqPacket> got = new ArrayList<>();
		c.send(Npcs.req(3033, "time", 1));
		for (CqPacket p = c.read(); p != null && p.service != 3033; p = c.read()) {
			if (p.service == service) {
				got.add(p);
			}
		}
		return got;
	}

	/** The int field of every entry of a list field. */
	public static List<Integer> ids(CqPacket packet, String list, String field) {
		List<Integer> ids = new ArrayList<>();
		HashMap<String, Object>[] entries = TestPlayer.list(packet, list);
		for (int i = 0; entries != null && i < entries.length; i++) {
			ids.add((Integer) entries[i].get(field));
		}
		return ids;
	}

	/** Sends 3006 and waits until the server has unloaded the role. */
	public static void leave(TestPlayer tp) throws Exception {
		tp.client.send(new CqPacket((short) 3006));
		awaitOffline(tp.roleId);
	}

	/** Waits until the server has unloaded the role. */
	public static void awaitOffline(int roleId) throws Exception {
		for (int i = 0; i < 500 && ObjectAccessor.getPlayer(roleId) != null; i++) {
			Thread.sleep(20);
		}
		assertNull("the player is unloaded", ObjectAccessor.getPlayer(roleId));
	}
}
