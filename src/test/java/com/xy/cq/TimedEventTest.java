package com.xy.cq;

import static com.xy.cq.Activities.CLOSED;
import static com.xy.cq.Activities.monsters;
import static com.xy.cq.Activities.schedule;
import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.data.DataService;
import com.xy.job.Job;
import com.xy.net.CqPacket;
import com.xy.service.JobService;
import com.xy.template.SabacTemplate;

import jif.jedis.JedisDAO;
import jif.service.ServiceContainer;

/**
 * Timed events run by activity schedules and JobService jobs: the castle siege (one guild
 * alone in the palace for the countdown wins) and the deer hunt (its end job sends the players
 * home).
 */
public class TimedEventTest {
	static final int FOREST = 23002, CASTLE = 23003, PALACE = 23004;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/** Founds a guild at its NPC and logs the founder out; a login again() comes back as its member. */
	private static int foundGuild(TestPlayer founder) throws Exception {
		cheat(founder, "lev 5", "gold 10000", "item 3003 1");
		CqPacket guild = founder.client.call(req(3090, "npcId", 17011, "guildName", TestPlayer.unique("G")));
		assertEquals(true, guild.get("isSuccess"));
		int guildId = (Integer) ((HashMap<?, ?>) guild.get("guildInfo")).get("gId");
		founder.close();
		Npcs.waitFor(() -> founder.player() == null);
		return guildId;
	}

	@Test
	public void guildHoldingThePalaceWinsTheSiege() throws Exception {
		try (TestPlayer founder = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(1)) {
			int guildId = foundGuild(founder);
			// back in the game as a member of the guild
			try (TestPlayer a = founder.again()) {
				a.enterMap();
				assertEquals(guildId, a.player().getGuildId());
				cheat(b, "gomap " + CASTLE);
				b.enterMap();
				// the sign-up opens now, not at 20:00, and then closes: the running siege marquees both
				SabacTemplate rules = (SabacTemplate) DataService.instance.getTemplate(SabacTemplate.class, 1);
				set(rules, "signStartTime", new SimpleDateFormat("HH:mm").format(new Date()));
				schedule(1, Activities.open());
				assertTrue(marquee(b, "沙城开始报名了"));
				set(rules, "signLastTime", 0L);
				assertTrue(marquee(b, "沙城开始报名已经结束了"));
				cheat(a, "gomap " + PALACE);
				a.enterMap();
				// after the countdown the siege ends: the guildless player leaves the castle for 1002
				assertEquals(1002, b.client.await(3132).getInt("currentMapId"));
				assertEquals(String.valueOf(guildId), new JedisDAO().getStringData("shabokking", "0"));
				assertEquals(PALACE, a.player().getMapId());
				// mail reaches the player's list with the mail flush (10 s)
				long end = System.currentTimeMillis() + 20000;
				HashMap<String, Object> won;
				while ((won = mail(a, "沙城胜利")) == null) {
					assertTrue("no siege mail", System.currentTimeMillis() < end);
					Thread.sleep(500);
				}
				assertEquals("one attachment per reward (price 23005)", 1, ((Object[]) won.get("items")).length);
				// the palace is no longer watched
				Npcs.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("chencksabac")));
			}
		} finally {
			schedule(1, CLOSED);
			DataService.instance.reloadWithFileName("sabac");
			// no castle lord for the players of later tests
			new JedisDAO().setStringData("shabokking", "0", "");
		}
	}

	@Test
	public void aGuildlessPlayerInThePalaceDoesNotStopTheSiege() throws Exception {
		try (TestPlayer founder = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(1)) {
			int guildId = foundGuild(founder);
			try (TestPlayer a = founder.again()) {
				a.enterMap();
				// a guildless player stands in the palace beside the guild member
				cheat(b, "gomap " + PALACE);
				b.enterMap();
				cheat(a, "gomap " + PALACE);
				a.enterMap();
				schedule(1, Activities.open());
				assertEquals(1002, b.client.await(3132).getInt("currentMapId"));
				assertEquals(String.valueOf(guildId), new JedisDAO().getStringData("shabokking", "0"));
			}
		} finally {
			schedule(1, CLOSED);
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

	/** Sets a private field, here of a template the data loaded. */
	static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Whether a marquee (3187) with the text reaches the player before the read times out. */
	static boolean marquee(TestPlayer tp, String text) throws Exception {
		for (CqPacket m = tp.client.await(3187); m != null; m = tp.client.await(3187)) {
			if (text.equals(m.getString("annon"))) {
				return true;
			}
		}
		return false;
	}

	/** The mail with the title in the player's mail list (3168), or null. */
	static HashMap<String, Object> mail(TestPlayer tp, String title) throws Exception {
		for (HashMap<String, Object> m : TestPlayer.list(tp.client.call(req(3168)), "mails")) {
			if (title.equals(m.get("title"))) {
				return m;
			}
		}
		return null;
	}
}
