package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.net.CqPacket;

public class CombatTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/**
	 * With the monster AI: the mage's bolt (201, 3 MP) hurts the wolf, which fights back; when the
	 * mage stands behind the wall the wolf chases along the navigation mesh around it and attacks from
	 * the far side.
	 */
	@Test
	public void castHurtsTheWolfWhichChasesAroundTheWallAndBitesBack() throws Exception {
		try (FieldPlayer mage = FieldPlayer.enter(3)) {
			mage.godView();
			int wolf = mage.find(FieldPlayer.WOLF, 2, 0);
			assertTrue(wolf > 0);
			// the far side of the wall from where the wolf stands
			final boolean west = mage.units.get(wolf)[2] < 50;
			int mp = mage.tp.player().getMp();
			int casts = mage.castUntilHit(201, wolf, west ? 5 : -5);
			assertEquals(mp - 3 * casts, mage.tp.player().getMp());
			assertNotNull("the wolf bites back", mage.await(x -> FieldPlayer.isHit(x, wolf, mage.id()), 10000));

			mage.moves.clear();
			mage.move(west ? 58 : 42, 50);
			CqPacket bite = mage.await(x -> FieldPlayer.isHit(x, wolf, mage.id()) && (mage.units.get(wolf)[2] > 53 == west), 25000);
			assertNotNull("the wolf reaches the far side of the wall", bite);
			for (float[] m : mage.moves) {
				boolean inWall = m[1] > 47 && m[1] < 53 && m[2] > 40 && m[2] < 60;
				assertFalse("wolf inside the wall at " + m[1] + "," + m[2], (int) m[0] == wolf && inWall);
			}
		}
	}

	/** Cast refusals: a target out of reach, a second cast within the global interval, a cast within the skill's cooldown. */
	@Test
	public void castOutOfRangeTooFastOrDuringCooldownIsRefused() throws Exception {
		try (FieldPlayer mage = FieldPlayer.enter(3)) {
			mage.godView();
			int rabbit = mage.find(FieldPlayer.RABBIT, 2, 0);
			mage.cast(201, rabbit);
			assertTrue(mage.await(3004).getString("msg").startsWith("攻击距离需要达到8.0米"));
			mage.cast(201, rabbit);
			assertEquals(D._T(D.fight_0004), mage.await(3004).getString("msg"));
			Thread.sleep(400);
			mage.cast(201, rabbit);
			assertEquals(D._T(D.fight_0002), mage.await(3004).getString("msg"));
		}
	}

	/** A killed rabbit drops its loot for the killer, who gains its experience and levels up (event 501); the rabbit respawns. */
	@Test
	public void killedRabbitDropsLootGivesExperienceAndRespawns() throws Exception {
		try (FieldPlayer w = FieldPlayer.enter(1)) {
			int rabbit = w.killRabbit();
			CqPacket drop = w.drop();
			assertNotNull(drop);
			assertEquals(3001, ((Number) FieldPlayer.unit(drop).get("id")).intValue());

			CqPacket level = w.seen(p -> p.service == 3028 && FieldPlayer.sync(p, 16) != null, 5000);
			assertNotNull(level);
			assertEquals(2, ((Number) FieldPlayer.sync(level, 16)).intValue());
			assertEquals(2, w.tp.player().getLevel());
			assertEquals(50, w.tp.player().getExp());

			assertNotNull("corpse removed", w.seen(p -> p.service == 3026 && p.getInt("instId") == rabbit, 5000));
			assertNotNull("respawned", w.await(p -> p.service == 3025 && ((Number) FieldPlayer.unit(p).get("instId")).intValue() == rabbit, 10000));
		}
	}

	private static CqPacket chat(String text) {
		CqPacket p = new CqPacket((short) 3007);
		p.put("channel", 1);
		p.put("contend", text);
		return p;
	}

	private static CqPacket dart(int service, int instId, int target) {
		CqPacket p = new CqPacket((short) service);
		p.put("skillId", 30201);
		p.put("instId", instId);
		p.put("target", target);
		return p;
	}

	/**
	 * 3135/3136: the ballistic skill 30201 (learnt through the cheat) throws its dart for 2 MP; a hit
	 * reported before the dart can have flown is refused, one reported after it hurts the wolf.
	 */
	@Test
	public void ballisticDartHurtsOnlyOnceItHasFlown() throws Exception {
		try (FieldPlayer t = FieldPlayer.enter(5)) {
			t.client.send(chat(CqServer.instance.getCheatString()));
			assertTrue(t.callOrNothing(chat("skill 30201"), 3004).getString("msg").startsWith("成功学习技能"));

			t.godView();
			int wolf = t.find(FieldPlayer.WOLF, 2, 0);
			float[] u = t.units.get(wolf);
			// on the wolf's side of the wall, away from it
			t.move(u[2] < 50 ? u[2] - 4 : u[2] + 4, u[3]);
			int mp = t.tp.player().getMp();
			t.client.send(dart(3135, 7, wolf));
			t.client.send(dart(3136, 7, wolf));
			assertTrue(t.await(3004).getString("msg").startsWith("服务器预计命中时间"));
			assertEquals(mp - 2, t.tp.player().getMp());

			Thread.sleep(1100);
			t.client.send(dart(3135, 8, wolf));
			Thread.sleep(500);
			t.client.send(dart(3136, 8, wolf));
			CqPacket hit = t.await(p -> FieldPlayer.isHit(p, t.id(), wolf), 3000);
			assertNotNull(hit);
			assertEquals(30201, hit.getInt("skillId"));
		}
	}

	/** A refused 3135 (a ballistic skill not learnt) does not count as a use: a cast right after it is judged on its own. */
	@Test
	public void refusedBallisticSkillDoesNotHoldBackTheNextCast() throws Exception {
		try (FieldPlayer mage = FieldPlayer.enter(3)) {
			mage.godView();
			int rabbit = mage.find(FieldPlayer.RABBIT, 2, 0);
			mage.client.send(dart(3135, 7, rabbit));
			assertEquals(D._T(D.fight_0003), mage.await(3004).getString("msg"));
			mage.cast(201, rabbit);
			assertTrue(mage.await(3004).getString("msg").startsWith("攻击距离需要达到8.0米"));
		}
	}
}
