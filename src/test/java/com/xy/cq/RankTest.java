/*
 * Exercises the ranking requests 3170 and 3172 and the day change with two fresh test players,
 * raising level and prestige through chat cheats. The level test also builds a guild for the first
 * player with GuildUtils so that ranking entries carry a guild name. The prestige test first reads
 * the current top score from the Redis sorted set, so that its own players outrank whoever is
 * already stored there.
 */
package com.xy.cq;

import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.def.PositionType;
import com.xy.guild.Guild;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildUtils;
import com.xy.net.CqPacket;
import com.xy.service.RankService;
import com.xy.world.player.Player;

import redis.clients.jedis.Tuple;

/**
 * Rankings: level and power lists from the Redis sorted sets, and the daily prestige titles
 * the day change hands to the top players.
 */
public class RankTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void levelAndPowerRankingsListPlayersByTheirScore() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(1)) {
			cheat(a, "lev 10");
			CqPacket levels = a.client.call(req(3170));
			assertEquals(10, levels.getInt("myLevel"));
			HashMap<String, Object> first = TestPlayer.list(levels, "levelRank")[0];
			assertEquals(a.roleId, first.get("id"));
			assertEquals(10, first.get("level"));
			assertEquals(1, first.get("rank"));
			// The guild and its chairman membership are created and saved directly through
			// GuildUtils, not by a client request.
			Guild g = GuildUtils.createGuild(a.player(), 50, 0);
			g.setGuildName(TestPlayer.unique("g"));
			GuildUtils.saveGuildData(g);
			GuildUtils.saveMemberData(new GuildMembers(a.player(), g.getGuildId(), PositionType.CHAIRMAN.getValue()));
			CqPacket seenByB = b.client.call(req(3170));
			assertEquals(1, seenByB.getInt("myLevel"));
			// b's own level stays 1, yet the list it receives shows a's entry first, with a's
			// guild name.
			assertEquals("an entry shows its player's guild", g.getGuildName(), TestPlayer.list(seenByB, "levelRank")[0].get("guild"));

			CqPacket powerA = a.client.call(req(3172));
			int myPowerB = b.client.call(req(3172)).getInt("myPower");
			assertTrue(powerA.getInt("myPower") > myPowerB);
			HashMap<String, Object>[] list = TestPlayer.list(powerA, "powerRank");
			// Ranks must run 1, 2, 3 in order, and power must never rise further down the list.
			for (int i = 0; i < list.length; i++) {
				assertEquals(i + 1, list[i].get("rank"));
				assertTrue(i == 0 || (Long) list[i - 1].get("power") >= (Long) list[i].get("power"));
			}
		}
	}

	@Test
	public void dayChangeGivesTheTopPrestigeTheirTitlesAndBuffs() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(1)) {
			// Setting a to top+1 and b to top+2 puts b first and a second. For example, top 40
			// gives 41 and 42, so b gets title 1 with buff 201 and a gets title 2 with buff 202.
			int top = topPrestige();
			cheat(a, "pre " + (top + 1));
			cheat(b, "pre " + (top + 2));
			Activities.dayChange();
			Player pa = a.player(), pb = b.player();
			assertEquals(1, pb.getPreTitle());
			assertEquals(2, pa.getPreTitle());
			assertNotNull(pb.getBuffs().getBuffByID(201));
			assertNotNull(pa.getBuffs().getBuffByID(202));
			// a passes b: the next day change swaps their titles
			cheat(a, "pre 2");
			Activities.dayChange();
			assertEquals(1, pa.getPreTitle());
			assertEquals(2, pb.getPreTitle());
			assertNotNull(pa.getBuffs().getBuffByID(201));
		}
	}

	/** The prestige of the first player in the prestige ranking, 0 when it is empty. */
	static int topPrestige() {
		// Takes range 0..1 of the prestige set and uses only the score of the first tuple
		// returned, cut to an int.
		Set<Tuple> top = RankService.jdao.zGetRange("rank", "prestige", 0, 1);
		return top == null || top.isEmpty() ? 0 : (int) top.iterator().next().getScore();
	}
}
