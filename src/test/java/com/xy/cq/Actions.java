package com.xy.cq;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/** Client steps shared by the mail, trade and stall tests. */
public class Actions {
	/** Sends the packet; the reply of its service or the 3004 refusal, whichever comes first. */
	static CqPacket answer(TestPlayer tp, CqPacket p) throws Exception {
		tp.client.send(p);
		for (CqPacket r = tp.client.read(); r != null; r = tp.client.read()) {
			if (r.service == p.service || r.service == 3004) {
				return r;
			}
		}
		return null;
	}

	/** The bag grid (3009 entry: gridId, itemId, instId, num) holding the item, or null. */
	static HashMap<String, Object> grid(TestPlayer tp, int itemId) throws Exception {
		for (HashMap<String, Object> g : TestPlayer.list(tp.client.call(new CqPacket((short) 3009)), "inBag")) {
			if ((Integer) g.get("itemId") == itemId) {
				return g;
			}
		}
		return null;
	}

	static void give(Player p, int itemId, int count) throws Exception {
		PlayerTransaction tx = p.newTransaction("test");
		assertTrue(p.getBag().addGameItem(ItemUtil.createGameItem(itemId), count, tx, true, false));
		tx.commit();
	}

	/** 3133 to (x, z) in town 1001; waits until the position and its safe-area flag are updated. */
	static void moveTo(TestPlayer tp, float x, float z) throws Exception {
		CqPacket move = new CqPacket((short) 3133);
		move.put("x", x);
		move.put("z", z);
		move.put("a", 0f);
		move.put("s", 1);
		tp.client.send(move);
		Player p = tp.player();
		boolean safe = x >= 10 && x <= 30 && z >= 10 && z <= 30;
		for (int i = 0; i < 100 && (p.getX() != x || p.isSafeArea() != safe); i++) {
			Thread.sleep(20);
		}
	}

	/** Closes the client and waits until the server has unloaded the role. */
	static void leave(TestPlayer tp) throws Exception {
		tp.close();
		Social.awaitOffline(tp.roleId);
	}

	/** 3168 mail list; polls until it holds at least n mails (the mail flusher runs every 10 s). */
	static HashMap<String, Object>[] awaitMails(TestPlayer tp, int n) throws Exception {
		HashMap<String, Object>[] mails = null;
		for (int i = 0; i < 50; i++) {
			mails = TestPlayer.list(tp.client.call(new CqPacket((short) 3168)), "mails");
			if (mails.length >= n) {
				break;
			}
			Thread.sleep(500);
		}
		return mails;
	}
}
