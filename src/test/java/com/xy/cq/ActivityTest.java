/*
 * Drives the activity services end to end through a test client against the shared server fixture:
 * each test readies a role, sends requests, and checks replies, toasts and the server-side Player
 * state. Schedules are switched with Activities.schedule, which returns only once the activity has
 * started or stopped and a main-loop cycle has passed, so the assertions after it see the new
 * state.
 */
package com.xy.cq;

import static com.xy.cq.Activities.CLOSED;
import static com.xy.cq.Activities.monsters;
import static com.xy.cq.Activities.schedule;
import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.req;
import static com.xy.cq.Npcs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.net.CqPacket;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;

/**
 * Activities run by their schedules (ActivityTemplate rows, the admin command 6042): the activity
 * hub and map entry, the monster scramble, daily sign-in, the exchanges and level rewards.
 */
public class ActivityTest {
	/**
	 * ARENA is used as a map id and LEAF as an item id, so the shared value names two different
	 * things.
	 */
	static final int ARENA = 23001, LEAF = 23001, HP_POTION = 1001, MP_POTION = 1002;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void scrambleOpensItsMapWithMonstersAndClearsItAtTheEnd() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			// Before the schedule opens, entering type 7 is refused with the activity_0059 toast.
			assertEquals(D._T(D.activity_0059), toast(tp, req(3117, "type", 7)));
			schedule(7, Activities.open());
			assertTrue(monsters(ARENA) > 0);
			assertTrue("3116 lists the arena as active", active(tp.client.call(req(3116)), 7));
			tp.client.send(req(3117, "type", 7));
			// The map change is answered with 3132; enterMap then confirms arrival as a client
			// would.
			assertEquals(ARENA, tp.client.await(3132).getInt("currentMapId"));
			tp.enterMap();
			schedule(7, CLOSED);
			// Closing the schedule sends the player in the arena back to map 1001 and leaves no
			// monster in the arena.
			assertEquals(1001, tp.client.await(3132).getInt("currentMapId"));
			assertEquals(0, monsters(ARENA));
			assertFalse(active(tp.client.call(req(3116)), 7));
		} finally {
			// Runs even when an assertion fails, so later tests find the arena closed.
			schedule(7, CLOSED);
		}
	}

	@Test
	public void signInOncePerDayUntilTheDayChanges() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			CqPacket info = tp.client.call(req(3188));
			assertEquals(0, info.getInt("amountDay"));
			assertEquals(0, info.getInt("currentSignIn"));
			int gold = p.getTokenCurrency(RewardType.GOLD);
			CqPacket signed = tp.client.call(req(3189));
			assertEquals(1, signed.getInt("amountDay"));
			assertEquals(1, signed.getInt("currentSignIn"));
			assertEquals(gold + 100, p.getTokenCurrency(RewardType.GOLD));
			// A second sign-in on the same day is refused with activity_0008 and gives no gold.
			assertEquals(D._T(D.activity_0008), toast(tp, req(3189)));
			assertEquals(gold + 100, p.getTokenCurrency(RewardType.GOLD));
			// as if that sign-in had been yesterday: the day change lets the player sign in again
			int yesterday = TimeUtil.getCurrentSecond() - 86400;
			// SINGIN_MONTH holds the second of the last sign-in; moving it back 86400 seconds
			// makes that sign-in yesterday's.
			p.getPool().setInt("SINGIN_MONTH", yesterday);
			Activities.dayChange();
			assertEquals(0, tp.client.call(req(3188)).getInt("currentSignIn"));
			boolean sameMonth = TimeUtil.getMonth(yesterday) == TimeUtil.getMonth();
			// Worked case: within one month the count goes from 1 to 2 and the second day pays
			// 200, so gold ends at gold + 300; across a month boundary the count restarts at 1 and
			// pays 100 again.
			assertEquals(sameMonth ? 2 : 1, tp.client.call(req(3189)).getInt("amountDay"));
			assertEquals(gold + 100 + (sameMonth ? 200 : 100), p.getTokenCurrency(RewardType.GOLD));
		}
	}

	@Test
	public void exchangesGiveTheirRewardsWithinLimitsAndCosts() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			int gold = p.getTokenCurrency(RewardType.GOLD);
			// wishing tree: two leaves a wish, two wishes per player
			assertEquals(D._T(D.activity_0056), toast(tp, req(3112, "type", 1)));
			// Six leaves: two wishes cost four, leaving two, and the third wish is refused by the
			// two-wish limit even though two leaves remain.
			cheat(tp, "item " + LEAF + " 6");
			assertEquals("恭喜您获得金币100枚", toast(tp, req(3112, "type", 1)));
			assertEquals("恭喜您获得金币100枚", toast(tp, req(3112, "type", 1)));
			assertEquals(D._T(D.activity_0057), toast(tp, req(3112, "type", 1)));
			assertEquals(2, p.getBag().getGameItemCount(LEAF));
			assertEquals(gold + 200, p.getTokenCurrency(RewardType.GOLD));
			// recharge welfare: the recharged amount unlocks rewards, each once
			cheat(tp, "bdim 300");
			CqPacket welfare = tp.client.call(req(3113));
			assertEquals(300, welfare.getInt("money"));
			assertEquals(300, welfare.getInt("score"));
			assertEquals("恭喜您获得金币200枚", toast(tp, req(3114, "type", 5)));
			assertEquals(D._T(D.activity_0057), toast(tp, req(3114, "type", 5)));
			// Type 5 pays 200 gold once and type 7 is refused with activity_0058, so gold ends 400
			// above the start.
			assertEquals(D._T(D.activity_0058), toast(tp, req(3114, "type", 7)));
			assertEquals(gold + 400, p.getTokenCurrency(RewardType.GOLD));
			// recharge exchange: 50 points for 3 potions
			int potions = p.getBag().getGameItemCount(HP_POTION);
			tp.client.send(req(3115, "type", 8));
			// The 3115 reply comes before the 3004 toast, so they are awaited in that order; 300 -
			// 50 = 250 points remain.
			assertEquals(250, tp.client.await(3115).getInt("score"));
			assertEquals("恭喜您获得HP Potion;数量：3", tp.client.await(3004).getString("msg"));
			assertEquals(potions + 3, p.getBag().getGameItemCount(HP_POTION));
		}
	}

	@Test
	public void levelRewardIsTakenOncePerRoleAndLowersTheStock() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			int mp = p.getBag().getGameItemCount(MP_POTION);
			HashMap<String, Object> five = award(tp.client.call(req(3118)), 5);
			assertEquals(0, five.get("isReceived"));
			int stock = (Integer) five.get("num");
			// below the level nothing is given
			assertEquals(stock, tp.client.call(req(3119, "level", 5)).getInt("num"));
			assertEquals(mp, p.getBag().getGameItemCount(MP_POTION));
			cheat(tp, "lev 5");
			// isReceived reads 0 below the level, 2 once the level is reached and 1 after the
			// reward is taken, as these assertions expect.
			assertEquals(2, award(tp.client.call(req(3118)), 5).get("isReceived"));
			assertEquals(stock - 1, tp.client.call(req(3119, "level", 5)).getInt("num"));
			assertEquals(mp + 2, p.getBag().getGameItemCount(MP_POTION));
			// A second claim leaves both the stock and the MP potions unchanged.
			assertEquals(stock - 1, tp.client.call(req(3119, "level", 5)).getInt("num"));
			assertEquals(mp + 2, p.getBag().getGameItemCount(MP_POTION));
			assertEquals(1, award(tp.client.call(req(3118)), 5).get("isReceived"));
		}
	}

	static boolean active(CqPacket states, int type) {
		for (HashMap<String, Object> s : TestPlayer.list(states, "stateList")) {
			if ((Integer) s.get("type") == type) {
				return (Boolean) s.get("state");
			}
		}
		// A type missing from the list counts as inactive.
		return false;
	}

	static HashMap<String, Object> award(CqPacket info, int level) {
		for (HashMap<String, Object> a : TestPlayer.list(info, "awardList")) {
			if ((Integer) a.get("level") == level) {
				return a;
			}
		}
		// Fails here with a message instead of passing a null entry further on.
		throw new AssertionError("no award for level " + level);
	}
}
