package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.net.CqPacket;

public class LootTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	private static CqPacket pick(int item) {
		CqPacket p = new CqPacket((short) 3042);
		p.put("gridId", item);
		return p;
	}

	/**
	 * The killer picks the drop up into the bag and it leaves the map; another player is refused
	 * during the protection time, and a pick-up from out of reach does nothing.
	 */
	@Test
	public void killerPicksUpTheDropOthersAreRefusedWhileItIsProtected() throws Exception {
		try (FieldPlayer a = FieldPlayer.enter(1); FieldPlayer b = FieldPlayer.enter(1)) {
			a.killRabbit();
			CqPacket drop = a.drop();
			assertNotNull(drop);
			int item = ((Number) FieldPlayer.unit(drop).get("instId")).intValue();
			float x = ((Number) FieldPlayer.unit(drop).get("x")).floatValue();
			float z = ((Number) FieldPlayer.unit(drop).get("z")).floatValue();

			b.move(x, z);
			assertEquals(D._T(D.item_0004), b.callOrNothing(pick(item), 3004).getString("msg"));

			a.move(x + 2, z);
			assertNull(a.callOrNothing(pick(item), 3042));

			int before = a.tp.player().getBag().getGameItemCount(3001);
			a.move(x, z);
			assertNotNull(a.callOrNothing(pick(item), 3042));
			assertEquals(before + 1, a.tp.player().getBag().getGameItemCount(3001));
			assertNotNull("the drop leaves the map", a.seen(p -> p.service == 3026 && p.getInt("instId") == item, 5000));
		}
	}

	/** Two players each pick up their own drop at once; one pick-up does not hold back the other's. */
	@Test
	public void eachPlayerPicksUpRightAfterAnother() throws Exception {
		try (FieldPlayer a = FieldPlayer.enter(1); FieldPlayer b = FieldPlayer.enter(1)) {
			int rabbit = a.killRabbit();
			HashMap<String, Object> dropA = FieldPlayer.unit(a.drop());
			assertNotNull(a.seen(p -> p.service == 3026 && p.getInt("instId") == rabbit, 5000));
			b.killRabbit();
			HashMap<String, Object> dropB = FieldPlayer.unit(b.drop());
			a.move(((Number) dropA.get("x")).floatValue(), ((Number) dropA.get("z")).floatValue());
			b.move(((Number) dropB.get("x")).floatValue(), ((Number) dropB.get("z")).floatValue());
			Thread.sleep(600);
			assertNotNull(a.callOrNothing(pick(((Number) dropA.get("instId")).intValue()), 3042));
			assertNotNull(b.callOrNothing(pick(((Number) dropB.get("instId")).intValue()), 3042));
		}
	}
}
