/*
 * Walks a ready player through the town's transfer point 16001: transfer outside the point's
 * radius changes nothing, inside it answers with 3132 into FieldPlayer.MAP at that map's born
 * point, and the player stays out of the ready state until enterMap. The 3024 unit list of the new
 * map must then include the point named To Town.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;
import com.xy.world.player.Player;

public class TravelTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/** 3144 at transfer point 16001 of town → 3132 into map 16002 at its birth point; 3019 makes the player ready there. */
	@Test
	public void transferPointTakesThePlayerToTheTargetMap() throws Exception {
		try (FieldPlayer p = new FieldPlayer(TestPlayer.ready(1))) {
			p.move(20, 70);
			assertNull("outside the point's radius", p.transfer(16001));
			assertEquals(1001, p.tp.player().getMapId());

			// (20, 80) is within the point's radius, unlike (20, 70) above.
			p.move(20, 80);
			CqPacket changed = p.transfer(16001);
			assertNotNull(changed);
			assertEquals(FieldPlayer.MAP, changed.getInt("currentMapId"));
			assertEquals("10.0|0|50.0", changed.getString("bornPoint"));
			// The map has changed, but the player is not ready until enterMap.
			assertNotEquals(Player.SYSTEM_STATE_READY, p.tp.player().getSystemState());

			p.tp.enterMap();
			assertEquals(FieldPlayer.MAP, p.tp.player().getMapId());
			CqPacket units = p.client.call(new CqPacket((short) 3024));
			boolean back = false;
			for (HashMap<String, Object> u : TestPlayer.list(units, "units")) {
				// |= keeps back true once any unit is named To Town.
				back |= "To Town".equals(u.get("name"));
			}
			assertEquals("the transfer point back to town is in view", true, back);
		}
	}
}
