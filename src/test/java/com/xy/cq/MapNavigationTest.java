/*
 * Checks navigation and safe-area rules against the maps the running server loaded. One test
 * queries a field map's passability and pathfinding directly; the other drives a logged-in test
 * player over the client protocol into the town's safe square and tries a drop there. The helper
 * map reads the MapService registered in the default ServiceContainer, so it needs start to have
 * run first.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.map.VMap;
import com.xy.map.path.Path;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.service.MapService;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;

/**
 * The maps as MapService built them from server/data/mapData: field 1002 has the square obstacle
 * (120,20)-(140,40), town 1001 the safe square (10,10)-(30,30).
 */
public class MapNavigationTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	private static VMap map(int id) {
		return ServiceContainer.getDefault().get(MapService.class).normalVMapManager.getVMapWithId(id);
	}

	@Test
	public void pathGoesAroundTheObstacleThatBlocksTheLineOfSight() {
		VMap field = map(1002);
		assertNotNull(field.mapData);
		// (130,30) lies inside the obstacle square. The line at z=30 crosses it, while the line at
		// z=50 passes beyond its z=40 edge, so the obstacle alone blocks the first line.
		assertFalse(field.canPass(130, 30));
		Vector2f start = new Vector2f(110, 30);
		Vector2f end = new Vector2f(150, 30);
		assertFalse(field.canPass(start, end));
		assertTrue(field.canPass(new Vector2f(110, 50), new Vector2f(150, 50)));

		Path path = new Path();
		assertTrue(field.findPath(path, start, end, 0.5f));
		List<Path.Waypoint> wps = path.getWaypoints();
		// Getting round a square takes at least two turning points plus the end point, hence at
		// least three waypoints.
		assertTrue("turns at two corners: " + wps.size(), wps.size() >= 3);
		assertEquals(end, wps.get(wps.size() - 1).getPosition());
		// The walk begins at start, so the first leg runs from start to the first waypoint. Every
		// leg must have a clear line, which proves no leg cuts through the obstacle.
		Vector2f from = start;
		for (Path.Waypoint wp : wps) {
			Vector2f to = wp.getPosition();
			assertTrue(from + " -> " + to + " crosses the obstacle", field.canPass(from, to));
			from = to;
		}
	}

	@Test
	public void dropIsRefusedInTheSafeArea() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			// The new player begins outside the safe area, so the later true reading shows the
			// move took effect.
			assertFalse(p.isSafeArea());
			// Grid 0 must hold items so that an unchanged count after the drop shows a refusal
			// rather than an empty grid.
			int items = p.getBag().getGridItemCount(0);
			assertTrue(items > 0);

			// The 3133 move targets (20,20), inside the safe square (10,10)-(30,30).
			CqPacket move = new CqPacket((short) 3133);
			move.put("x", 20);
			move.put("z", 20);
			move.put("a", 0);
			move.put("s", 1);
			tp.client.send(move);
			// The server applies the move on its own; polling up to 100 × 50 ms = 5 s waits for
			// the safe flag.
			for (int i = 0; i < 100 && !p.isSafeArea(); i++) {
				Thread.sleep(50);
			}
			assertTrue(p.isSafeArea());
			CqPacket drop = new CqPacket((short) 3012);
			drop.put("gridId", 0);
			tp.client.send(drop);
			CqPacket refused = tp.client.await(3004);
			assertNotNull(refused);
			assertEquals(D._T(D.player_0003), refused.getString("msg"));
			assertEquals(items, p.getBag().getGridItemCount(0));
		}
	}
}
