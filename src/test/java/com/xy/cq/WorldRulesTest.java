/*
 * Checks two world rules on a running server: a player transaction that fails changes nothing
 * after rollback, while a committed one applies all its parts and ignores a later rollback. It
 * also checks that monsters of field 1002 move on their own, and that the active hornet there hits
 * a player standing 4 units from it.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.def.GameObjectType;
import com.xy.def.RewardType;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.item.TokenManager;
import com.xy.item.bag.Bag;
import com.xy.service.MapService;
import com.xy.world.obj.MapUnit;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;

public class WorldRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void failedTransactionChangesNothingAndCommitAppliesAll() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			Bag bag = p.getBag();
			TokenManager tokens = p.getTokenManager();
			int hp = bag.getGameItemCount(1001);
			int mp = bag.getGameItemCount(1002);
			int gold = tokens.getCurrency(RewardType.GOLD);

			PlayerTransaction tx = p.newTransaction("test");
			assertTrue(bag.addGameItem(ItemUtil.createGameItem(1001), 3, tx, true, false));
			// Removes all mp of item 1002 inside the transaction.
			bag.removeGameItem(1002, -1, mp, tx, true);
			// reserved only: the grids change at commit
			assertEquals(hp, bag.getGameItemCount(1001));
			try {
				// Overdrawing by one throws NoEnoughValueException, and the catch rolls back the
				// whole transaction, including the add and remove above.
				tokens.decTokenCurrency(RewardType.GOLD, gold + 1, tx, true);
				fail("gold overdrawn");
			} catch (NoEnoughValueException e) {
				tx.rollback();
			}
			assertEquals(hp, bag.getGameItemCount(1001));
			assertEquals(mp, bag.getGameItemCount(1002));
			assertEquals(gold, tokens.getCurrency(RewardType.GOLD));

			// the rollback released its reservations (all of item 1002); a rollback after commit
			// changes nothing
			tx = p.newTransaction("test");
			assertTrue(bag.addGameItem(ItemUtil.createGameItem(1001), 3, tx, true, false));
			bag.removeGameItem(1002, -1, 2, tx, true);
			tokens.decTokenCurrency(RewardType.GOLD, 10, tx, true);
			// commit applies the add of 3, the removal of 2 and the 10 gold; the rollback after it
			// must undo none of them.
			tx.commit();
			tx.rollback();
			assertEquals(hp + 3, bag.getGameItemCount(1001));
			assertEquals(mp - 2, bag.getGameItemCount(1002));
			assertEquals(gold - 10, tokens.getCurrency(RewardType.GOLD));
		}
	}

	@Test
	public void monstersOfTheFieldPatrol() throws Exception {
		// the behaviour tree reaches its patrol action only when the composites handed their
		// conditions board and owner
		List<MapUnit> monsters = ServiceContainer.getDefault().get(MapService.class).normalVMapManager
				.getVMapWithId(1002).getTypeObjects(GameObjectType.MONSTER);
		assertFalse(monsters.isEmpty());
		// x and z pairs: monster i at index 2i and 2i+1.
		float[] at = new float[monsters.size() * 2];
		for (int i = 0; i < monsters.size(); i++) {
			at[2 * i] = monsters.get(i).getX();
			at[2 * i + 1] = monsters.get(i).getZ();
		}
		// 100 rounds 100 ms apart; the test passes as soon as any monster is off its starting
		// point.
		for (int t = 0; t < 100; t++) {
			Thread.sleep(100);
			for (int i = 0; i < monsters.size(); i++) {
				if (monsters.get(i).getX() != at[2 * i] || monsters.get(i).getZ() != at[2 * i + 1]) {
					return;
				}
			}
		}
		fail("no monster of map 1002 moved within 10 s");
	}

	/** The active hornet, alone in the far corner of field 1002, chases and bites a player who comes into its view. */
	@Test
	public void activeMonsterAttacksAPlayerInItsView() throws Exception {
		try (FieldPlayer fp = new FieldPlayer(TestPlayer.ready(1))) {
			// At (80, 50) in town the player is within transfer point 1, which leads to field
			// 1002.
			fp.move(80, 50);
			assertEquals(1002, fp.transfer(1).getInt("currentMapId"));
			fp.tp.enterMap();
			fp.godView();
			int hornet = fp.find(22201, 2, 0);
			// The unit array holds x at index 2 and z at 3, so the player stands 4 units along x
			// from the hornet.
			fp.move(fp.units.get(hornet)[2] + 4, fp.units.get(hornet)[3]);
			assertNotNull(fp.await(p -> FieldPlayer.isHit(p, hornet, fp.id()), 10000));
		}
	}
}
