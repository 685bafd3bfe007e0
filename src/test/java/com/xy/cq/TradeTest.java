/*
 * Drives player trade through packets between ready players: open sends the invitation 3043 and
 * acceptance 3045 and waits for each side's notice, put builds a 3048 offer from a bag grid map,
 * and the tests then offer, withdraw, lock, confirm or break the trade. Outcomes are checked on
 * both clients' answers and pushes and directly on the Player objects' bag counts and gold. Each
 * test closes its players through try-with-resources.
 */
package com.xy.cq;

import static com.xy.cq.Actions.answer;
import static com.xy.cq.Actions.grid;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/** Player trade: 3043-3059 between ready players standing together at the town's born point. */
public class TradeTest {
	/** A bound item (server/data/csvFile/cq_info_stditems.csv). */
	static final int BOUND_ITEM = 20001;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/** 3048: a puts count of the item of the bag grid into its trade with b. */
	static CqPacket put(TestPlayer a, TestPlayer b, HashMap<String, Object> grid, int count) {
		// The offer takes item, instance and grid ids from the bag grid map and names the partner
		// by role id; count may be below what the grid holds.
		return req(3048, "itemId", grid.get("itemId"), "instId", grid.get("instId"), "count", count, "gridId",
				grid.get("gridId"), "otherId", b.roleId);
	}

	/** a asks b (3043 → 3044), b accepts (3045 → 3047). */
	static void open(TestPlayer a, TestPlayer b) throws Exception {
		a.client.send(req(3043, "otherId", b.roleId));
		// b is told who asks (playerId is a's role id); after b accepts, a gets 3047 naming b.
		assertEquals(a.roleId, b.client.await(3044).getInt("playerId"));
		b.client.send(req(3045, "otherId", a.roleId));
		assertEquals(b.roleId, a.client.await(3047).getInt("roleId"));
	}

	@Test
	public void lockedAndConfirmedTradeSwapsTheGoods() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(1)) {
			Player pa = a.player();
			Player pb = b.player();
			Actions.give(pa, BOUND_ITEM, 1);
			int goldA = pa.getTokenCurrency(RewardType.GOLD);
			int goldB = pb.getTokenCurrency(RewardType.GOLD);
			int oreB = pb.getBag().getGameItemCount(3001);
			open(a, b);

			// A bound item is refused with trade_0007 and takes no trade grid, which is why the
			// ore below gets grid 0.
			assertEquals(D._T(D.trade_0007), answer(a, put(a, b, grid(a, BOUND_ITEM), 1)).getString("msg"));
			// Trade grids fill from 0: the ore takes grid 0 and b hears of it through 3049, then a
			// potion takes grid 1.
			assertEquals(0, answer(a, put(a, b, grid(a, 3001), 2)).getInt("gridId"));
			assertEquals(3001, b.client.await(3049).getInt("itemId"));
			assertEquals(1, answer(a, put(a, b, grid(a, 1001), 1)).getInt("gridId"));
			HashMap<String, Object> potion = grid(a, 1001);
			// 3050 takes the potion back out of trade grid 1 by its bag instance id; b is told
			// through 3051.
			assertEquals(1, answer(a, req(3050, "itemId", 1001, "instId", potion.get("instId"), "count", 1, "gridId", 1,
					"otherId", b.roleId)).getInt("gridId"));
			assertEquals(1, b.client.await(3051).getInt("gridId"));
			int gold = RewardType.GOLD.getValue();
			// b offers 100 gold, and a sees the count through 3053.
			assertEquals(100, answer(b, req(3052, "type", gold, "count", 100, "otherId", a.roleId)).getInt("count"));
			assertEquals(100, a.client.await(3053).getInt("count"));

			// Confirming with 3056 before either side has locked is refused with trade_0012.
			assertEquals(D._T(D.trade_0012), answer(b, req(3056, "otherId", a.roleId)).getString("msg"));
			assertEquals(true, answer(a, req(3054, "otherId", b.roleId)).get("isLock"));
			assertEquals(true, b.client.await(3055).get("isLock"));
			// Once a has locked, a further offer from a is refused with trade_0005.
			assertEquals(D._T(D.trade_0005), answer(a, put(a, b, grid(a, 1001), 1)).getString("msg"));
			answer(b, req(3054, "otherId", a.roleId));
			// Both confirm; each side's 3057 marks the completed trade.
			a.client.send(req(3056, "otherId", b.roleId));
			b.client.send(req(3056, "otherId", a.roleId));
			assertNotNull(a.client.await(3057));
			assertNotNull(b.client.await(3057));

			// a's two ore went to b and b's 100 gold to a, while the potion offered and taken back
			// stayed with a.
			assertEquals(0, pa.getBag().getGameItemCount(3001));
			assertEquals(oreB + 2, pb.getBag().getGameItemCount(3001));
			assertEquals(5, pa.getBag().getGameItemCount(1001));
			assertEquals(goldA + 100, pa.getTokenCurrency(RewardType.GOLD));
			assertEquals(goldB - 100, pb.getTokenCurrency(RewardType.GOLD));
		}
	}

	@Test
	public void goodsTakenBackIntoAFullBagStayInTheTrade() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(1)) {
			Player pa = a.player();
			open(a, b);
			HashMap<String, Object> ore = grid(a, 3001);
			answer(a, put(a, b, ore, 2));
			// 99 bound items for each free grid are given so the withdrawn ore finds no room in
			// the bag.
			Actions.give(pa, BOUND_ITEM, 99 * pa.getBag().getFreeBagCount());
			answer(a, req(3050, "itemId", 3001, "instId", ore.get("instId"), "count", 2, "gridId", 0, "otherId", b.roleId));
			assertNull(grid(a, 3001));
			// With no room, the 2 ore stay in trade grid 0 instead of returning.
			assertEquals(2, pa.getTrade().getiCount()[0]);
		}
	}

	@Test
	public void deniedCancelledOrBrokenTradeHandsTheGoodsBack() throws Exception {
		// Three players, so the same a can trade in turn with b, c and b again.
		try (TestPlayer a = TestPlayer.ready(3); TestPlayer b = TestPlayer.ready(3); TestPlayer c = TestPlayer.ready(3)) {
			Player pa = a.player();
			int ore = pa.getBag().getGameItemCount(3001);
			a.client.send(req(3043, "otherId", b.roleId));
			b.client.await(3044);
			// b denies with 3046; a learns it through a 3004 message holding trade_0016.
			b.client.send(req(3046, "otherId", a.roleId));
			assertEquals(D._T(D.trade_0016), a.client.await(3004).getString("msg"));

			// 3058 cancel; offered gold was never taken, so none comes back
			int gold = pa.getTokenCurrency(RewardType.GOLD);
			open(a, b);
			answer(a, put(a, b, grid(a, 3001), ore));
			answer(a, req(3052, "type", (int) RewardType.GOLD.getValue(), "count", gold, "otherId", b.roleId));
			// The offered ore leaves a's bag as soon as it is put, while the offered gold is not
			// taken.
			assertEquals(0, pa.getBag().getGameItemCount(3001));
			// a cancels with 3058, b is told through 3059, and the ore returns to a's bag.
			assertNotNull(answer(a, req(3058)));
			assertNotNull(b.client.await(3059));
			assertEquals(ore, pa.getBag().getGameItemCount(3001));
			assertEquals(gold, pa.getTokenCurrency(RewardType.GOLD));

			// the other is killed
			open(a, c);
			answer(a, put(a, c, grid(a, 3001), ore));
			// c's death breaks the trade: a gets 3059 and its ore back.
			c.player().die(pa);
			assertNotNull(a.client.await(3059));
			assertEquals(ore, pa.getBag().getGameItemCount(3001));

			// the other logs out
			open(a, b);
			answer(a, put(a, b, grid(a, 3001), ore));
			b.client.send(req(3006));
			assertNotNull(a.client.await(3059));
			assertEquals(ore, pa.getBag().getGameItemCount(3001));
		}
	}
}
