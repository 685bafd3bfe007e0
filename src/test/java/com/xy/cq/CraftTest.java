/*
 * Drives the smith, enhancer and sage crafting requests through logged-in test players and checks
 * each toast reply against its localized text, along with bag counts, gold and the worn sword's
 * fields read straight from the server-side Player. req builds a request packet from name and
 * value pairs, and toast sends it and returns the message shown. Gold is asserted as absolute
 * balances, so each expected value depends on every charge made earlier in the same test, and
 * reordering or dropping a request shifts all the later figures.
 */
package com.xy.cq;

import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.grid;
import static com.xy.cq.Npcs.req;
import static com.xy.cq.Npcs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.text.MessageFormat;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.bag.Bag;
import com.xy.item.bag.BagGrid;
import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/**
 * Forging, strengthening, critical, refining, luck and reset at the smith (17003), enhancer
 * (17004) and sage (17005); a new role wears a wooden sword whose great property 37 is 1.
 */
public class CraftTest {
	/**
	 * NPC ids for the three crafting roles; WEAPON is both the body slot the sword is read from
	 * and the equipPlace or place sent in requests.
	 */
	static final int SMITH = 17003, ENHANCER = 17004, SAGE = 17005, WEAPON = 4;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the shared server once, before any test of the class sends a request.
		ServerFixture.start();
	}

	@Test
	public void forgeSpendsOreAndGold() throws Exception {
		// A fresh job-1 role for each test, so the gold figures below start from a new role's
		// balance.
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			// Forge row 17002 is refused before row 17001 succeeds, and the success message names
			// the forged item.
			assertEquals(D._T(D.npc_0005), toast(tp, req(3152, "npcId", SMITH, "forgeId", 17002)));
			assertEquals(MessageFormat.format(D._T(D.npc_0011), "Iron Sword"), toast(tp, req(3152, "npcId", SMITH, "forgeId", 17001)));
			// One forge of row 17001 yields one item 17101 and uses up all of item 3001.
			assertEquals(1, p.getBag().getGameItemCount(17101));
			assertEquals(0, p.getBag().getGameItemCount(3001));
			assertEquals(950, p.getTokenCurrency(RewardType.GOLD));
			// the ore is used up
			assertEquals(MessageFormat.format(D._T(D.npc_0008), 17001 - 1), toast(tp, req(3152, "npcId", SMITH, "forgeId", 17001)));
			// The refused forge leaves the blade count at 1 and the gold at 950.
			assertEquals(1, p.getBag().getGameItemCount(17101));
			assertEquals(950, p.getTokenCurrency(RewardType.GOLD));
		}
	}

	@Test
	public void strengthenFollowsItsTableAndAnnouncesGradeSeven() throws Exception {
		// The watcher is logged in only to receive the 3187 announcement that reaching grade seven
		// broadcasts.
		try (TestPlayer tp = TestPlayer.ready(1); TestPlayer watcher = TestPlayer.ready(1)) {
			Player p = tp.player();
			// The sword is the live server-side equipment object, so its fields are checked
			// directly after each request without another read.
			GameEquip sword = p.getEquipmentBody().getEquipment(WEAPON);
			int inst = sword.getInstanceId();
			// Row 17008 is refused with npc_0017.
			assertEquals(D._T(D.npc_0017), toast(tp, strengthen(17008, inst)));
			// the 0-chance row always fails and still costs its gold
			assertEquals(D._T(D.npc_0019), toast(tp, strengthen(17007, inst)));
			assertEquals(990, p.getTokenCurrency(RewardType.GOLD));
			// The failed attempt leaves great property 37 at its starting 1.
			assertEquals(1, sword.greatPropValue[0]);
			// Each of rows 17001 to 17006 must succeed; the six successes take the grade from 1 to
			// 7 and the gold from 990 to 930, 10 per row.
			for (int id = 17001; id <= 17006; id++) {
				assertEquals(D._T(D.npc_0018), toast(tp, strengthen(id, inst)));
			}
			assertEquals(7, sword.greatPropValue[0]);
			assertEquals(930, p.getTokenCurrency(RewardType.GOLD));
			CqPacket m = watcher.client.await(3187);
			// Skips announcements from other players until one starts with this player's name; a
			// null ends the loop and fails the check below.
			while (m != null && !m.getString("annon").startsWith(tp.name + " strengthened")) {
				m = watcher.client.await(3187);
			}
			assertNotNull(m);
			// At grade 7, row 17001 is refused with npc_0016.
			assertEquals(D._T(D.npc_0016), toast(tp, strengthen(17001, inst)));
		}
	}

	@Test
	public void criticalRefiningLuckAndResetSpendTheirCosts() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			Bag bag = p.getBag();
			GameEquip sword = p.getEquipmentBody().getEquipment(WEAPON);
			// the plain critical row sets 3 once; the high row needs its scroll and adds 1
			assertEquals(D._T(D.npc_0024), toast(tp, req(3154, "npcId", ENHANCER, "criticalId", 17001, "equipPlace", WEAPON)));
			assertEquals(3, sword.criticalValue);
			// Repeating the plain row is refused with npc_0022, and the high row without its
			// scroll with npc_0023.
			assertEquals(D._T(D.npc_0022), toast(tp, req(3154, "npcId", ENHANCER, "criticalId", 17001, "equipPlace", WEAPON)));
			assertEquals(D._T(D.npc_0023), toast(tp, req(3154, "npcId", ENHANCER, "criticalId", 17002, "equipPlace", WEAPON)));
			// The cheat grants one scroll 17002, which the high row then consumes, as the zero
			// count shows.
			cheat(tp, "item 17002 1");
			assertEquals(D._T(D.npc_0024), toast(tp, req(3154, "npcId", ENHANCER, "criticalId", 17002, "equipPlace", WEAPON)));
			assertEquals(4, sword.criticalValue);
			assertEquals(0, bag.getGameItemCount(17002));
			// refining and luck: the diamond rows are refused, the gold rows raise the weapon
			int inst = sword.getInstanceId();
			assertEquals(D._T(D.npc_0005), toast(tp, req(3155, "npcId", ENHANCER, "refiningId", 17002, "instanceId", inst)));
			// Refining row 17001 takes great property 37 from 1 to 2.
			assertEquals(D._T(D.npc_0028), toast(tp, req(3155, "npcId", ENHANCER, "refiningId", 17001, "instanceId", inst)));
			assertEquals(2, sword.greatPropValue[0]);
			assertEquals(970, p.getTokenCurrency(RewardType.GOLD));
			assertEquals(D._T(D.npc_0004), toast(tp, req(3161, "npcId", ENHANCER, "place", WEAPON, "luckId", 17002)));
			// Luck row 17001 adds 1 to luckValue and costs 10 gold, from 970 to 960.
			assertEquals(D._T(D.npc_0045), toast(tp, req(3161, "npcId", ENHANCER, "place", WEAPON, "luckId", 17001)));
			assertEquals(1, sword.luckValue);
			assertEquals(960, p.getTokenCurrency(RewardType.GOLD));
			// the sage rerolls equipment in the bag, not potions
			BagGrid potions = grid(bag, 1001);
			// The potion stack is refused with npc_0041; instanceId -1 is sent because a stack has
			// no equipment instance.
			assertEquals(D._T(D.npc_0041), toast(tp, req(3162, "npcId", SAGE, "itemId", 1001, "instanceId", -1, "gridId", potions.id)));
			// The cheat puts blade 17101 in the bag so the sage has equipment to reroll; the
			// reroll costs 10 gold, from 960 to 950.
			cheat(tp, "item 17101 1");
			BagGrid blade = grid(bag, 17101);
			assertEquals(D._T(D.npc_0042), toast(tp, req(3162, "npcId", SAGE, "itemId", 17101,
					"instanceId", blade.getItem().getInstanceId(), "gridId", blade.id)));
			assertEquals(950, p.getTokenCurrency(RewardType.GOLD));
		}
	}

	/**
	 * A 3153 strengthen request on the weapon slot, with the given table row and the sword's
	 * instance id.
	 */
	static CqPacket strengthen(int strengId, int instanceId) {
		return req(3153, "npcId", ENHANCER, "strengId", strengId, "equipPlace", WEAPON, "instanceId", instanceId);
	}
}
