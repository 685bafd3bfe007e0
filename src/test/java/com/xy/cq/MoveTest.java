package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.def.CombatMode;
import com.xy.net.CqPacket;

public class MoveTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/** A 3133 move is seen by another player nearby (3140); 3141 switches the combat stance. */
	@Test
	public void othersSeeTheMoveAndStanceSwitches() throws Exception {
		try (FieldPlayer a = FieldPlayer.enter(1); FieldPlayer b = FieldPlayer.enter(1)) {
			a.move(12, 53);
			CqPacket seen = b.await(p -> p.service == 3140 && p.getInt("i") == a.id(), 5000);
			assertNotNull(seen);
			assertEquals(12f, seen.getFloat("x"), 0.001f);
			assertEquals(53f, seen.getFloat("z"), 0.001f);
			assertEquals(1, seen.getInt("s"));

			CqPacket mode = new CqPacket((short) 3141);
			mode.put("mode", 1);
			assertEquals(1, a.client.call(mode).getInt("mode"));
			assertEquals(CombatMode.getType(1), a.tp.player().getCombatMode());
			// an unknown mode is answered and leaves the stance as it was
			assertNotNull(a.client.call(Npcs.req(3141, "mode", 9)));
			assertEquals(CombatMode.getType(1), a.tp.player().getCombatMode());
		}
	}
}
