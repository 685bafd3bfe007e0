package com.xy.cq;

import static com.xy.cq.Npcs.cheat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.Platform;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.service.PlayerService;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;

/**
 * The character jobs of a ready player: bag, consumables and hotbar, equipment and skill bar,
 * settings, revive, inspecting others, nearest monster and the map's units. Items 15001 (tonic),
 * 15101 (weapon), 15102 (weapon needing level 9), 15103 (weapon needing DC 20) and the safe map 15001 are test data.
 */
public class CharacterTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void bagListsMovesIntoTheFreedGridAndSorts() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			// The new role's bag holds HP potions in grid 0; a new weapon takes the first free grid.
			assertEquals(1001, grid(call(tp, 3009), 0).get("itemId"));
			cheat(tp, "item 15101 1");
			int g = gridOf(call(tp, 3009), 15101);

			// 3011 into an empty grid: one sync empties grid g, the other fills grid 9.
			List<HashMap<String, Object>> syncs = gridSyncs(tp, send(tp, 3011, "gridId0", g, "gridId1", 9));
			assertEquals(-1, syncs.get(0).get("itemId"));
			assertEquals(g, syncs.get(0).get("gridId"));
			assertEquals(15101, syncs.get(1).get("itemId"));
			assertEquals(9, syncs.get(1).get("gridId"));

			// The grid left empty takes the next new item.
			cheat(tp, "item 15102 1");
			assertEquals(g, gridOf(call(tp, 3009), 15102));

			// 3040 sorts: the weapon leaves grid 9.
			CqPacket sorted = call(tp, 3040);
			assertNull(grid(sorted, 9));
			assertEquals(5, list(sorted, "inBag").size());
		}
	}

	@Test
	public void dropLeavesTheItemOnTheGroundButNotInASafeArea() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			goMap(tp, 15001);
			assertEquals("Not allowed in a safe area", answer(tp, 3012, 3004, "gridId", 0).getString("msg"));
			assertEquals(1001, grid(call(tp, 3009), 0).get("itemId"));

			goMap(tp, 1002);
			int before = potionsAtFeet(tp.player());
			send(tp, 3012, "gridId", 0);
			assertNull(grid(call(tp, 3009), 0));
			assertEquals(before + 1, potionsAtFeet(tp.player()));
		}
	}

	@Test
	public void potionAndHotbar() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			cheat(tp, "item 15001 3");
			cheat(tp, "hp 10");
			int gridId = gridOf(call(tp, 3009), 15001);
			// The tonic gives 40 HP; HP also comes back slowly by itself.
			int hp = tp.player().getHp();
			CqPacket used = call(tp, 3013, "gridId", gridId, "itemId", 15001, "instId", -1);
			assertEquals(15001, used.getInt("itemId"));
			assertTrue(tp.player().getHp() >= hp + 40);
			assertEquals(2, grid(call(tp, 3009), gridId).get("num"));

			CqPacket bar = call(tp, 3014, "itemId", 15001, "index", 1);
			HashMap<String, Object> slot = list(bar, "hotBar").get(1);
			assertEquals(15001, slot.get("itemId"));
			assertEquals(2, slot.get("num"));
			hp = tp.player().getHp();
			CqPacket fast = call(tp, 3015, "itemId", 15001);
			assertEquals(1, fast.getInt("num"));
			assertTrue(tp.player().getHp() >= hp + 40);
		}
	}

	@Test
	public void wearAndTakeOffAWeapon() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			cheat(tp, "item 15101 1");
			cheat(tp, "item 15102 1");
			cheat(tp, "item 15103 1");
			CqPacket bag = call(tp, 3009);
			assertEquals(2001, list(call(tp, 3030), "equips").get(0).get("itemId"));
			int dcMax = tp.player().getDcMax();

			// Level 9 needed: refused at level 1.
			HashMap<String, Object> axe = grid(bag, gridOf(bag, 15102));
			assertEquals("Your level is too low to wear this",
					answer(tp, 3031, 3004, "gridId", axe.get("gridId"), "itemId", 15102, "instId", axe.get("instId")).getString("msg"));
			// DC 20 needed (Need 1): refused with the starting DC.
			HashMap<String, Object> sword = grid(bag, gridOf(bag, 15103));
			assertEquals("Your attack is too low to wear this",
					answer(tp, 3031, 3004, "gridId", sword.get("gridId"), "itemId", 15103, "instId", sword.get("instId")).getString("msg"));

			HashMap<String, Object> blade = grid(bag, gridOf(bag, 15101));
			CqPacket worn = call(tp, 3031, "gridId", blade.get("gridId"), "itemId", 15101, "instId", blade.get("instId"));
			assertEquals(4, worn.getInt("place"));
			assertEquals(15101, list(call(tp, 3030), "equips").get(0).get("itemId"));
			assertEquals(dcMax + 5, tp.player().getDcMax());
			assertTrue(gridOf(call(tp, 3009), 2001) >= 0);

			assertEquals(4, call(tp, 3032, "place", 4).getInt("place"));
			assertEquals(5, list(call(tp, 3030), "equips").get(0).get("place"));
			assertTrue(gridOf(call(tp, 3009), 15101) >= 0);
			assertEquals(dcMax - 4, tp.player().getDcMax());
			// the slot is empty now: answered without a place
			assertNull(call(tp, 3032, "place", 4).get("place"));
		}
	}

	@Test
	public void skillBarIsReadAndSet() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			CqPacket skills = call(tp, 3038);
			assertEquals("101", skills.getString("skillSet"));
			send(tp, 3039, "skillPlace", "4|3|2|1|0", "itemId", 15001);
			skills = call(tp, 3038);
			assertEquals("4|3|2|1|0", skills.getString("skillPlace"));
			assertEquals(15001, skills.getInt("itemId"));
		}
	}

	@Test
	public void teamInviteShieldIsRespected() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2)) {
			call(a, 3060, "destId", 0);
			assertEquals("Setting saved", answer(b, 3017, 3004, "type", 1, "val", 0).getString("msg"));
			answer(a, 3063, 3004, "targetId", "" + b.roleId);
			assertFalse(services(send(b, 3009)).contains(3064));

			answer(b, 3017, 3004, "type", 1, "val", 1);
			answer(a, 3063, 3004, "targetId", "" + b.roleId);
			assertEquals(a.roleId, b.client.await(3064).getInt("leaderId"));
		}
	}

	@Test
	public void reviveInPlaceCostsDiamondsAndNormalReviveGoesToTheRevivePoint() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			goMap(tp, 1002);
			Player p = tp.player();
			killByMonster(p);
			assertEquals("Not enough diamonds to revive", answer(tp, 3023, 3004, "relive", 1).getString("msg"));
			assertFalse(p.isAlive());

			cheat(tp, "dim 3");
			assertEquals(3, p.getUnBindDiamond());
			float x = p.getX();
			send(tp, 3023, "relive", 1);
			assertTrue(p.isAlive());
			assertEquals(p.getMaxHp(), p.getHp());
			assertEquals(2, p.getUnBindDiamond());
			assertEquals(1002, p.getMapId());
			assertEquals(x, p.getX(), 0.01);

			killByMonster(p);
			CqPacket moved = answer(tp, 3023, 3132, "relive", 0);
			assertEquals(1001, moved.getInt("currentMapId"));
			assertEquals("50.0|0|50.0", moved.getString("bornPoint"));
			assertTrue(p.isAlive());
		}
	}

	@Test
	public void inspectAnotherPlayerAndItsItems() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(3)) {
			assertEquals(0, call(a, 3041, "targetId", b.roleId).getInt("type"));
			goMap(b, 15001);
			call(b, 3121);
			assertEquals(1, call(a, 3041, "targetId", b.roleId).getInt("type"));

			// b's worn weapon and a potion in b's bag; a wears no weapon of that id.
			call(a, 3032, "place", 4);
			int weapon = b.player().equipmentBody.getEquipment(4).getInstanceId();
			CqPacket info = call(a, 3131, "itemId", 2001, "instId", weapon, "pId", b.roleId);
			assertEquals(true, info.get("isValid"));
			assertEquals(true, info.get("isEquip"));
			assertEquals("HP Potion", call(a, 3131, "itemId", 1001, "instId", -1, "pId", b.roleId).getString("name"));

			b.close();
			long end = System.currentTimeMillis() + 5000;
			while (b.player() != null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			CqPacket profile = call(a, 3186, "PlayerId", b.roleId);
			assertEquals(b.name, profile.getString("name"));
			assertEquals(3, profile.getInt("job"));
			assertEquals(2001, list(profile, "equips").get(0).get("itemId"));
		}
	}

	@Test
	public void nearestMonsterAndTheMapsUnits() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			goMap(tp, 15001);
			assertEquals(-1f, call(tp, 3021).getFloat("x"), 0.01);

			goMap(tp, 1002);
			CqPacket found = call(tp, 3021);
			Vector2f at = new Vector2f(found.getFloat("x"), found.getFloat("z"));
			// Monsters may walk a little; the answer is a monster and none is clearly nearer.
			List<Monster> monsters = new ArrayList<>();
			float[] nearest = { Float.MAX_VALUE, Float.MAX_VALUE };
			Vector2f me = tp.player().position;
			onMain(() -> tp.player().getMap().visit(u -> {
				if (u instanceof Monster && ((Monster) u).isAlive()) {
					monsters.add((Monster) u);
					nearest[0] = Math.min(nearest[0], u.position.distance(me));
					nearest[1] = Math.min(nearest[1], u.position.distance(at));
				}
				return true;
			}));
			assertTrue(nearest[1] < 1);
			assertTrue(at.distance(me) < nearest[0] + 1);

			List<Integer> seen = new ArrayList<>();
			PlayerService.gmAccIds.add(tp.userId); // the god view is a GM's
			for (CqPacket u : send(tp, 3190)) {
				if (u.service == 3190) {
					seen.add((Integer) ((HashMap<?, ?>) u.get("unit")).get("instId"));
				}
			}
			for (Monster m : monsters) {
				assertTrue(seen.contains(m.getInstanceId()));
			}
		}
	}

	/** Sends the request and returns what arrives until the answer to a ping sent after it. */
	private static List<CqPacket> send(TestPlayer tp, int op, Object... kv) throws Exception {
		tp.client.send(Npcs.req(op, kv));
		// The ping's answer marks the end of the request's handling; syncs may come later.
		CqPacket ping = new CqPacket((short) 3033);
		tp.client.send(ping);
		List<CqPacket> got = new ArrayList<>();
		for (CqPacket r = tp.client.read(); r.service != 3033; r = tp.client.read()) {
			got.add(r);
		}
		return got;
	}

	private static CqPacket call(TestPlayer tp, int op, Object... kv) throws Exception {
		return answer(tp, op, op, kv);
	}

	/** The first packet of the given service that the request caused. */
	private static CqPacket answer(TestPlayer tp, int op, int answer, Object... kv) throws Exception {
		for (CqPacket r : send(tp, op, kv)) {
			if (r.service == answer) {
				return r;
			}
		}
		throw new AssertionError("no " + answer + " after " + op);
	}

	private static List<Integer> services(List<CqPacket> packets) {
		List<Integer> s = new ArrayList<>();
		for (CqPacket p : packets) {
			s.add((int) p.service);
		}
		return s;
	}

	/** Map change by cheat, then 3019 as the client does after 3132. */
	private static void goMap(TestPlayer tp, int mapId) throws Exception {
		cheat(tp, "gomap " + mapId);
		tp.enterMap();
	}

	private static void killByMonster(Player p) throws Exception {
		onMain(() -> p.getMap().visit(u -> {
			if (u instanceof Monster && p.isAlive()) {
				p.die((Monster) u);
			}
			return true;
		}));
	}

	/** The stacks of five HP potions that lie on the ground within 3 units of the player. */
	private static int potionsAtFeet(Player p) throws Exception {
		int[] n = new int[1];
		onMain(() -> p.getMap().visit(u -> {
			if (u instanceof ItemMapObj && ((ItemMapObj) u).getId() == 1001 && ((ItemMapObj) u).getCount() == 5
					&& u.position.distance(p.position) < 3) {
				n[0]++;
			}
			return true;
		}));
		return n[0];
	}

	/** Runs on the server's main loop, as packet handlers do. */
	private static void onMain(Runnable r) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Platform.getUpdater().addTempSyncRunnable(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@SuppressWarnings("unchecked")
	private static List<HashMap<String, Object>> list(CqPacket p, String key) {
		List<HashMap<String, Object>> l = new ArrayList<>();
		for (Object o : (Object[]) p.get(key)) {
			l.add((HashMap<String, Object>) o);
		}
		return l;
	}

	/** The bag entry of the given grid in a 3009/3040 answer, or null when the grid is empty. */
	private static HashMap<String, Object> grid(CqPacket bag, int gridId) {
		for (HashMap<String, Object> g : list(bag, "inBag")) {
			if (((Integer) gridId).equals(g.get("gridId"))) {
				return g;
			}
		}
		return null;
	}

	private static int gridOf(CqPacket bag, int itemId) {
		for (HashMap<String, Object> g : list(bag, "inBag")) {
			if (((Integer) itemId).equals(g.get("itemId"))) {
				return (Integer) g.get("gridId");
			}
		}
		return -1;
	}

	/** The bag grid syncs (t=8) among the given packets, else in the next 3028 sync packet. */
	@SuppressWarnings("unchecked")
	private static List<HashMap<String, Object>> gridSyncs(TestPlayer tp, List<CqPacket> packets) throws Exception {
		List<HashMap<String, Object>> l = new ArrayList<>();
		for (CqPacket p : packets) {
			if (p.service == 3028) {
				for (Object o : (Object[]) p.get("syncs")) {
					HashMap<String, Object> s = (HashMap<String, Object>) o;
					if (((Integer) 8).equals(s.get("t"))) {
						l.add(s);
					}
				}
			}
		}
		CqPacket next = l.isEmpty() ? tp.client.await(3028) : null;
		return next == null ? l : gridSyncs(tp, Collections.singletonList(next));
	}
}
