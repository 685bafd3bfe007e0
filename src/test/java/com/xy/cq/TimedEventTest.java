package com.xy.cq;

import static com.xy.cq.Activities.CLOSED;
import static com.xy.cq.Activities.monsters;
import static com.xy.cq.Activities.schedule;
import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.job.Job;
import com.xy.net.CqPacket;
import com.xy.service.JobService;

import jif.jedis.JedisDAO;
import jif.service.ServiceContainer;

/**
 * Timed events (J60) run by activity schedules and JobService jobs: the castle siege (one guild
 * alone in the palace for the countdown wins) and the deer hunt (its end job sends the players
 * home).
 */
public class TimedEventTest {
	static final int FOREST = 23002, CASTLE = 23003, PALACE = 23004;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void guildHoldingThePalaceWinsTheSiege() throws Exception {
		try (TestPlayer founder = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(1)) {
			cheat(founder, "lev 5", "gold 10000", "item 3003 1");
			CqPacket guild = founder.client.call(req(3090, "npcId", 17011, "guildName", TestPlayer.unique("G")));
			assertEquals(true, guild.get("isSuccess"));
			int guildId = (Integer) ((HashMap<?, ?>) guild.get("guildInfo")).get("gId");
			// back in the game as a member of the guild
			founder.close();
			Npcs.waitFor(() -> founder.player() == null);
			try (TestPlayer a = founder.again()) {
				a.enterMap();
				assertEquals(guildId, a.player().getGuildId());
				cheat(b, "gomap " + CASTLE);
				b.enterMap();
				schedule(1, Activities.open());
				cheat(a, "gomap " + PALACE);
				a.enterMap();
				// after the countdown the siege ends: the guildless player leaves the castle for 1002
				assertEquals(1002, b.client.await(3132).getInt("currentMapId"));
				assertEquals(String.valueOf(guildId), new JedisDAO().getStringData("shabokking", "0"));
				assertEquals(PALACE, a.player().getMapId());
				// mail reaches the player's list with the mail flush (10 s)
				long end = System.currentTimeMillis() + 20000;
				while (!mail(a, "沙城胜利")) {
					assertTrue("no siege mail", System.currentTimeMillis() < end);
					Thread.sleep(500);
				}
				// the palace is no longer watched
				Npcs.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("chencksabac")));
			}
		} finally {
			schedule(1, CLOSED);
			// no castle lord for the players of later tests
			new JedisDAO().setStringData("shabokking", "0", "");
		}
	}

	@Test
	public void deerHuntSpawnsAndItsEndJobSendsThePlayersHome() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			schedule(2, Activities.open());
			assertTrue(monsters(FOREST) > 0);
			tp.client.send(req(3117, "type", 2));
			assertEquals(FOREST, tp.client.await(3132).getInt("currentMapId"));
			tp.enterMap();
			schedule(2, CLOSED);
			assertEquals(0, monsters(FOREST));
			assertEquals(FOREST, tp.player().getMapId());
			// the end leaves the forest open for half an hour; its job then sends everyone to town
			Job end = jobs().get("HeroOfDeer");
			assertTrue(end.getJobExceuteTime() > System.currentTimeMillis() + 29 * 60000L);
			end.run();
			assertEquals(1001, tp.client.await(3132).getInt("currentMapId"));
			assertEquals(null, jobs().get("HeroOfDeer"));
		} finally {
			schedule(2, CLOSED);
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Job> jobs() throws Exception {
		Field f = JobService.class.getDeclaredField("jobs");
		f.setAccessible(true);
		return (Map<String, Job>) f.get(ServiceContainer.getDefault().get(JobService.class));
	}

	/** Whether the player's mail list (3168) holds a mail with the title. */
	static boolean mail(TestPlayer tp, String title) throws Exception {
		for (HashMap<String, Object> m : TestPlayer.list(tp.client.call(req(3168)), "mails")) {
			if (title.equals(m.get("title"))) {
				return true;
			}
		}
		return false;
	}
}
