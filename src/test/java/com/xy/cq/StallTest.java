/*
 * Tests the street stall over real client connections to the server in the same JVM: opening with
 * 3121, listing with 3222, repricing with 3125, buying with 3126, taking goods back with 3123 and
 * closing with 3124. Each test reads the server-side Player to check bag counts and gold. The
 * start-up tests write a stall row with StallV2DAO and call StallService's private recover by
 * reflection. In most of them the map entry is removed first and the owner is logged out, and the
 * ore is then expected back in the bag. ServerFixture.start must run before any test.
 */
package com.xy.cq;

import static com.xy.cq.Actions.answer;
import static com.xy.cq.Actions.grid;
import static com.xy.cq.Actions.moveTo;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.trade.StallV2DAO;
import com.xy.net.CqPacket;
import com.xy.service.StallService;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;

/** Street stall: 3121-3129 and 3222 in the safe area of town 1001; the seller is paid by mail. */
public class StallTest {
	/**
	 * Sent as tType on every listing, so each price in these tests is in gold.
	 */
	static final int GOLD = RewardType.GOLD.getValue();

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/** A request about the item of the bag grid or stall slot (itemId, instId, gridId) with more int values. */
	static CqPacket goods(int service, HashMap<String, Object> grid, Object... keyValues) {
		// The extra key/value pairs go through req first; the three item keys are then put from
		// the map, whose values must be Integers for the casts.
		CqPacket p = req(service, keyValues);
		p.put("itemId", (Integer) grid.get("itemId"));
		p.put("instId", (Integer) grid.get("instId"));
		p.put("gridId", (Integer) grid.get("gridId"));
		return p;
	}

	@Test
	public void stallSaleIsPaidByMail() throws Exception {
		// Both roles use job 4; the try closes both clients whatever the assertions do.
		try (TestPlayer seller = TestPlayer.ready(4); TestPlayer buyer = TestPlayer.ready(4)) {
			Player ps = seller.player();
			Player pb = buyer.player();
			Actions.give(ps, TradeTest.BOUND_ITEM, 1);
			// This 3121 comes before any move and is refused with the stall_0038 text; after
			// moving to (20, 20) the same request is answered with a 3121 packet.
			assertEquals(D._T(D.stall_0038), answer(seller, req(3121)).getString("msg"));
			moveTo(seller, 20, 20);
			assertEquals(3121, answer(seller, req(3121)).service);
			// The buyer stands half a unit from the open stall, and its own 3121 there is refused
			// with stall_0002.
			moveTo(buyer, 20.5f, 20);
			assertEquals(D._T(D.stall_0002), answer(buyer, req(3121)).getString("msg"));

			// The bound item given above cannot be listed: the answer carries the npc_0034 text
			// instead of a listing.
			CqPacket bound = goods(3222, grid(seller, TradeTest.BOUND_ITEM), "count", 1, "tType", GOLD, "price", 5);
			assertEquals(D._T(D.npc_0034), answer(seller, bound).getString("msg"));
			// Listing both ore at 50 gold moves them out of the bag, so the bag count of 3001
			// drops to 0.
			CqPacket listed = answer(seller, goods(3222, grid(seller, 3001), "count", 2, "tType", GOLD, "price", 50));
			assertEquals(50, listed.getInt("price"));
			assertEquals(0, ps.getBag().getGameItemCount(3001));
			// The stall slot is addressed by the instId and gridId that the listing answer
			// returned, not by the bag grid.
			HashMap<String, Object> slot = new HashMap<>();
			slot.put("itemId", 3001);
			slot.put("instId", listed.getInt("instId"));
			slot.put("gridId", listed.getInt("gridId"));
			// Repricing to 100 with 3125; 3129 then reports type 1 and a single item line for the
			// two ore.
			assertEquals(100, answer(seller, goods(3125, slot, "price", 100)).getInt("price"));
			CqPacket mine = answer(seller, req(3129));
			assertEquals(1, mine.getInt("type"));
			assertEquals(1, TestPlayer.list(mine, "items").length);

			CqPacket view = answer(buyer, req(3128, "targetId", seller.roleId));
			assertEquals(100, TestPlayer.list(view, "items")[0].get("price"));
			int buyerGold = pb.getTokenCurrency(RewardType.GOLD);
			int ore = pb.getBag().getGameItemCount(3001);
			// Offering the old price of 50 is answered with pChange true, and nothing is sold: the
			// later checks find only one ore and 100 gold moved.
			CqPacket buy = goods(3126, slot, "targetId", seller.roleId, "count", 1, "price", 50);
			assertEquals(true, answer(buyer, buy).get("pChange"));
			// Repeating at the current price of 100 buys one ore: the buyer gets a 3004 naming
			// Iron Ore, loses 100 gold and gains one ore.
			buy = goods(3126, slot, "targetId", seller.roleId, "count", 1, "price", 100);
			CqPacket bought = answer(buyer, buy);
			assertEquals(false, bought.get("pChange"));
			assertEquals(1, bought.getInt("num"));
			assertTrue(buyer.client.await(3004).getString("msg").contains("Iron Ore"));
			assertEquals(buyerGold - 100, pb.getTokenCurrency(RewardType.GOLD));
			assertEquals(ore + 1, pb.getBag().getGameItemCount(3001));

			// The seller is paid by mail, not at once: its gold rises by 100 only after 3165 is
			// sent with mailId -1.
			assertEquals("出售成功", Actions.awaitMails(seller, 1)[0].get("title"));
			int sellerGold = ps.getTokenCurrency(RewardType.GOLD);
			answer(seller, req(3165, "mailId", -1));
			assertEquals(sellerGold + 100, ps.getTokenCurrency(RewardType.GOLD));

			// The unsold ore comes back to the gridId the slot had, and 3124 then closes the stall
			// so that 3129 reports type 0.
			assertEquals(slot.get("gridId"), answer(seller, goods(3123, slot, "count", 1)).get("gridId"));
			assertEquals(1, ps.getBag().getGameItemCount(3001));
			assertEquals(true, answer(seller, req(3124)).get("isSuccess"));
			assertEquals(0, answer(seller, req(3129)).getInt("type"));
			// The last buy request is resent to the closed stall and is refused with stall_0011.
			assertEquals(D._T(D.stall_0011), answer(buyer, buy).getString("msg"));
		}
	}

	@Test
	public void goodsTakenBackIntoAFullBagStayOnTheStall() throws Exception {
		// 99 bound items per free cell are given to fill the bag; taking back the 2 ore then
		// leaves the stall with its one item line.
		try (TestPlayer tp = stallOfOre(24, 16)) {
			Player p = tp.player();
			HashMap<String, Object> slot = TestPlayer.list(answer(tp, req(3129)), "items")[0];
			Actions.give(p, TradeTest.BOUND_ITEM, 99 * p.getBag().getFreeBagCount());
			answer(tp, goods(3123, slot, "count", 2));
			assertEquals(1, TestPlayer.list(answer(tp, req(3129)), "items").length);
		}
	}

	/** Runs the stall recovery that the service does at start. */
	static void recover() throws Exception {
		// recover is private, so it is looked up by reflection and invoked on the StallService
		// instance held by the default ServiceContainer.
		Method recover = StallService.class.getDeclaredMethod("recover");
		recover.setAccessible(true);
		recover.invoke(ServiceContainer.getDefault().get(StallService.class));
	}

	/** A player with a stall open at (x, z) in the safe area that shows its 2 iron ore (3001). */
	static TestPlayer stallOfOre(float x, float z) throws Exception {
		// Job 5 is used; the caller owns the returned player and must close it.
		TestPlayer tp = TestPlayer.ready(5);
		moveTo(tp, x, z);
		answer(tp, req(3121));
		answer(tp, goods(3222, grid(tp, 3001), "count", 2, "tType", GOLD, "price", 9));
		return tp;
	}

	@Test
	public void aStallStaysOpenWhileItsOwnerIsAwayAndTheOwnerComesBackToIt() throws Exception {
		// Not opened in try-with-resources, because Actions.leave logs the first client out and
		// the role comes back through again().
		TestPlayer tp = stallOfOre(28, 12);
		Actions.leave(tp);
		try (TestPlayer back = tp.again()) {
			// The 3005 answer already flags the stall before the map is entered; 3129 still
			// reports type 1, and closing it with 3124 returns both ore.
			assertEquals(true, back.loginReply.get("stallState"));
			back.enterMap();
			assertNotNull("the player is on its map again", back.player().getMap());
			assertEquals(1, answer(back, req(3129)).getInt("type"));
			answer(back, req(3124));
			assertEquals(2, back.player().getBag().getGameItemCount(3001));
		}
	}

	@Test
	public void goodsOfAStoredStallAreHandedBackAtStart() throws Exception {
		TestPlayer tp = stallOfOre(12, 28);
		// the stall as the periodic writer stores it, then lost with the server; the next start
		// recovers the stored rows
		new StallV2DAO().saveOrUpdate(StallService.stallV2Map.remove(tp.roleId));
		// The owner is unloaded before recover runs, and the ore is only checked after the role
		// has logged in again and entered its map.
		Actions.leave(tp);
		recover();
		try (TestPlayer back = tp.again()) {
			back.enterMap();
			assertEquals(2, back.player().getBag().getGameItemCount(3001));
		}
	}

	@Test
	public void aStallStoredWithMoreSlotsThanNowIsHandedBackAtStart() throws Exception {
		TestPlayer tp = stallOfOre(16, 28);
		new StallV2DAO().saveOrUpdate(StallService.stallV2Map.remove(tp.roleId));
		Actions.leave(tp);
		// recover runs with one slot fewer than the stored row has; the finally restores the
		// setting even if recover throws, so later tests see the original count.
		int slots = DataService.settings.getStall_num();
		DataService.settings.setStall_num(slots - 1);
		try {
			recover();
		} finally {
			DataService.settings.setStall_num(slots);
		}
		try (TestPlayer back = tp.again()) {
			back.enterMap();
			assertEquals(2, back.player().getBag().getGameItemCount(3001));
		}
	}

	@Test
	public void anEndedStallIsNotHandedBackAgainAtStart() throws Exception {
		try (TestPlayer tp = stallOfOre(24, 24)) {
			// The entry is stored with get, not removed, so the stall stays live; closing it
			// returns the 2 ore, and the count must still be 2 after recover.
			new StallV2DAO().saveOrUpdate(StallService.stallV2Map.get(tp.roleId));
			answer(tp, req(3124));
			recover();
			assertEquals(2, tp.player().getBag().getGameItemCount(3001));
		}
	}
}
