/*
 * Drives the guild feature end to end through client packets against the shared test server,
 * checking both the answers and the server-side Player state. The helpers send a request and scan
 * the replies for the first packet of the wanted services. They also turn list fields into
 * columns, give a player what founding costs, and found a guild under a fresh name. flush runs one
 * pass of UpdateGuildInfoAll on its own thread, so a test can then read what was saved through
 * GuildService's DAOs. Each test opens its TestPlayers in try-with-resources, so they are closed
 * when it ends.
 */
package com.xy.cq;

import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.guild.Guild;
import com.xy.guild.GuildLog;
import com.xy.guild.GuildMembers;
import com.xy.guild.UpdateGuildInfoAll;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.net.CqPacket;
import com.xy.service.GuildService;
import com.xy.world.player.Player;

/** Guilds: founding at the guild NPC, joining, administration, saving. */
public class GuildTest {
	/** The create-guild NPC of town 1001 near the birth point (cq_info_npc.csv), addressed by its id as the client does. */
	private static final int GUILD_NPC = 21001;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/** Sends the request and returns the first answer of one of the services (3004 toast, 3111 log, ...). */
	private static CqPacket ask(TestPlayer tp, CqPacket request, int... services) throws Exception {
		// Packets of other services read before the match are dropped, so an answer consumed here
		// cannot be awaited afterwards. For example, create passes 3090 and 3004 and gets
		// whichever of the two arrives first.
		tp.client.send(request);
		for (CqPacket r = tp.client.read(); r != null; r = tp.client.read()) {
			for (int s : services) {
				if (r.service == s) {
					return r;
				}
			}
		}
		// Reached when read returns null before any wanted service shows up.
		return null;
	}

	/** The text of the 3004 toast the request gets. */
	private static String toast(TestPlayer tp, CqPacket request) throws Exception {
		CqPacket t = ask(tp, request, 3004);
		// Null when no toast arrived, so assertEquals against an expected text fails instead of
		// throwing.
		return t == null ? null : t.getString("msg");
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> sub(CqPacket p, String key) {
		// Unchecked cast: a field that is absent gives null, and one that is not a map fails with
		// ClassCastException.
		return (HashMap<String, Object>) p.get(key);
	}

	/** The values of one key over the entries of a list field. */
	private static List<Object> column(CqPacket p, String list, String key) {
		List<Object> ret = new ArrayList<Object>();
		HashMap<String, Object>[] entries = TestPlayer.list(p, list);
		// A missing list field gives an empty result, so contains checks fail as assertions rather
		// than with a NullPointerException.
		for (int i = 0; entries != null && i < entries.length; i++) {
			ret.add(entries[i].get(key));
		}
		return ret;
	}

	/** Gives the player what GuildBase 1 asks of a founder: level 5, 10000 gold, one Guild Token (3003). */
	private static void payable(Player p) throws Exception {
		p.setLevel(5);
		// The gold and the token go through one transaction that is committed at the end.
		PlayerTransaction tx = p.newTransaction("test");
		p.getTokenManager().addTokenCurrency(RewardType.GOLD, 10000, tx, false);
		p.getBag().addGameItem(ItemUtil.createGameItem(3003), 1, tx, true, false);
		tx.commit();
	}

	/** 3090 at the guild NPC: the 3090 answer or the 3004 toast of a refusal. */
	private static CqPacket create(TestPlayer tp, String name) throws Exception {
		// npcId tells the server at which NPC the request is made.
		return ask(tp, req(3090, "npcId", GUILD_NPC, "guildName", name), 3090, 3004);
	}

	/** Founds a guild for the player; the guildInfo of the answer. */
	private static HashMap<String, Object> found(TestPlayer tp) throws Exception {
		// Pays first so the founding is not refused. If it were, the 3004 toast has no guildInfo
		// and the result would be null.
		payable(tp.player());
		// A unique name keeps the guilds of different tests on the shared server from clashing.
		return sub(create(tp, TestPlayer.unique("g")), "guildInfo");
	}

	/**
	 * Runs one pass of the flusher GuildService runs each minute (UpdateGuildInfoAll), now: a second
	 * flusher that is stopped once it sleeps after its pass.
	 */
	private static void flush() throws Exception {
		UpdateGuildInfoAll flusher = new UpdateGuildInfoAll();
		// Set before the thread starts, so the flusher begins its pass at once.
		flusher.running = true;
		Thread t = new Thread(flusher);
		t.start();
		// Polls until the flusher has finished its pass and sits in its sleep, so everything
		// queued before the call has been written.
		while (!sleeping(t)) {
			Thread.sleep(5);
		}
		flusher.running = false;
		// The interrupt cuts the sleep short, so join does not wait out the flusher's interval.
		t.interrupt();
		t.join();
	}

	/** Whether the flusher thread is in the sleep that ends its pass. */
	private static boolean sleeping(Thread t) {
		// Stack frames come innermost first. Frames of Thread itself (sleep and what it calls) are
		// skipped, and the first other frame must belong to UpdateGuildInfoAll. That holds only
		// while the flusher is sleeping, not while it is inside a DAO or other call. A thread with
		// no frames gives false.
		for (StackTraceElement e : t.getStackTrace()) {
			if (!e.getClassName().equals(Thread.class.getName())) {
				return e.getClassName().equals(UpdateGuildInfoAll.class.getName());
			}
		}
		return false;
	}

	private static Guild stored(int gId) {
		// Reads what the DAO returns, not the in-memory guild, so it shows only what a flush has
		// stored.
		for (Guild g : GuildService.guildDao.getGuilds()) {
			if (g.getGuildId() == gId) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void createAndJoin() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2); TestPlayer c = TestPlayer.ready(3)) {
			String name = TestPlayer.unique("g");
			// Before payable the player cannot found a guild; the refusal text is filled in with
			// 5, the level payable sets.
			assertEquals(MessageFormat.format(D._T(D.guild_0001), 5), create(a, name).getString("msg"));
			Player pa = a.player();
			payable(pa);
			// The unique name plus four characters is refused as too long; nothing is spent, as
			// the gold below is read afterwards.
			assertEquals("names are up to 12 long", D._T(D.guild_0004), create(a, name + "1234").getString("msg"));
			// Read after the refusals, so the check below shows that the founding alone took
			// 10000.
			int gold = pa.getTokenManager().getCurrency(RewardType.GOLD);
			CqPacket created = create(a, name);
			assertEquals(3090, created.service);
			assertEquals(true, created.get("isSuccess"));
			HashMap<String, Object> info = sub(created, "guildInfo");
			int gId = (Integer) info.get("gId");
			assertEquals(name, info.get("gName"));
			assertEquals(a.roleId, info.get("chairmanId"));
			assertEquals(gold - 10000, pa.getTokenManager().getCurrency(RewardType.GOLD));
			assertEquals(0, pa.getBag().getGameItemCount(3003));
			assertEquals(gId, pa.getGuildId());

			payable(b.player());
			// b can pay but asks for a name that is already taken.
			assertEquals(D._T(D.guild_0015), create(b, name).getString("msg"));
			// a can pay again but already belongs to a guild.
			payable(pa);
			assertEquals(D._T(D.guild_0081), create(a, TestPlayer.unique("g")).getString("msg"));

			assertTrue(column(a.client.call(req(3094)), "guildList", "gId").contains(gId));
			assertTrue(column(b.client.call(req(3096, "gName", name)), "guilds", "gId").contains(gId));
			CqPacket mine = a.client.call(req(3097));
			// type 1 with myPos 1 is the founder's answer; b, in no guild, gets type 0.
			assertEquals(1, mine.getInt("type"));
			assertEquals(1, sub(mine, "guildInfo").get("myPos"));
			assertEquals(0, b.client.call(req(3097)).getInt("type"));

			// auto-accept is off: the application is queued
			assertEquals(D._T(D.guild_0014), toast(b, req(3095, "guildIds", gId)));
			// The queued application does not make b a member.
			assertEquals(0, b.client.call(req(3097)).getInt("type"));

			// The invite is pushed to c as 3092 carrying the guild and the inviter; c accepts by
			// echoing both in 3093.
			a.client.send(req(3091, "playerId", c.roleId));
			CqPacket invite = c.client.await(3092);
			assertEquals(gId, invite.getInt("guildId"));
			assertEquals(a.roleId, invite.getInt("sourceId"));
			assertNotNull(c.client.call(req(3093, "guildId", gId, "sourceId", a.roleId)));
			// The invited player joins with position 3.
			assertEquals(3, sub(c.client.call(req(3097)), "guildInfo").get("myPos"));
			CqPacket members = a.client.call(req(3098));
			// a and c; b is still only an applicant.
			assertEquals(2, members.getInt("pCount"));
			assertTrue(column(members, "members", "pId").contains(c.roleId));
			assertEquals(gId, c.player().getGuildId());

			// After one flush, the guild with its count and b's queued application, and the two
			// member rows, are in storage.
			flush();
			Guild saved = stored(gId);
			assertEquals(name, saved.getGuildName());
			assertEquals(2, saved.getpCount());
			assertTrue("the queued application is saved", saved.getGuildApply().getApplyMap().containsKey(b.roleId));
			assertEquals(2, GuildService.membersDao.getGuildMembers(gId).size());
		}
	}

	@Test
	public void administration() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2); TestPlayer c = TestPlayer.ready(3);
				TestPlayer d = TestPlayer.ready(4)) {
			HashMap<String, Object> guild = found(a);
			int gId = (Integer) guild.get("gId");
			// Auto-accept is off by default here, so all three applications are queued and listed
			// by 3103.
			for (TestPlayer tp : new TestPlayer[] { b, c, d }) {
				assertEquals(D._T(D.guild_0014), toast(tp, req(3095, "guildIds", gId)));
			}
			List<Object> applicants = column(a.client.call(req(3103)), "applyList", "pId");
			assertTrue(applicants.contains(b.roleId) && applicants.contains(c.roleId) && applicants.contains(d.roleId));

			// Approving b first brings a 3111 log of type 8. Then 3104 answers follow; a first one
			// without pCount is skipped and the next is used.
			CqPacket log = ask(a, req(3104, "playerId", b.roleId), 3111);
			assertEquals(8, sub(log, "log").get("type"));
			CqPacket approved = a.client.await(3104);
			if (approved.get("pCount") == null) {
				approved = a.client.await(3104);
			}
			assertEquals(2, approved.getInt("pCount"));
			assertEquals(gId, b.player().getGuildId());
			// 3105 removes c's application and leaves d's.
			assertNotNull(a.client.call(req(3105, "playerId", c.roleId)));
			applicants = column(a.client.call(req(3103)), "applyList", "pId");
			assertTrue(!applicants.contains(c.roleId) && applicants.contains(d.roleId));
			// Sent without waiting; the next call on the same connection shows that it emptied the
			// list, as applyList is absent.
			a.client.send(req(3109));
			assertEquals(null, a.client.call(req(3103)).get("applyList"));

			// With auto-accept on, d's application is taken at once, the toast names the guild and
			// d joins with position 3.
			CqPacket auto = a.client.call(req(3110, "isAutoIn", 1));
			assertEquals(1, auto.getInt("isAutoIn"));
			assertEquals(MessageFormat.format(D._T(D.guild_0019), guild.get("gName")), toast(d, req(3095, "guildIds", gId)));
			assertEquals(3, sub(d.client.call(req(3097)), "guildInfo").get("myPos"));

			// a member may not administer, a vice-chairman may not change positions
			assertEquals(D._T(D.guild_0022), toast(d, req(3106, "descStr", "mine")));
			assertEquals(D._T(D.guild_0016), toast(d, req(3101, "targetId", b.roleId)));
			assertEquals(D._T(D.sys_0006), toast(d, req(3109)));
			// The chairman's type 2 gives b position 2.
			CqPacket promoted = ask(a, req(3102, "targetId", b.roleId, "type", 2), 3102);
			assertEquals(2, promoted.getInt("newPos"));
			// Position 2 cannot promote; the same request from position 1 succeeded above.
			assertEquals(D._T(D.guild_0017), toast(b, req(3102, "targetId", d.roleId, "type", 2)));

			// b at position 2 may kick d at position 3; 2 members remain and d is left with guild
			// id 0.
			CqPacket kicked = ask(b, req(3101, "targetId", d.roleId), 3101);
			assertEquals(2, kicked.getInt("pCount"));
			assertEquals(0, d.client.call(req(3097)).getInt("type"));
			assertEquals(0, d.player().getGuildId());

			String desc = TestPlayer.unique("notice");
			assertEquals(D._T(D.guild_0024), toast(a, req(3106, "descStr", desc)));
			assertEquals(desc, sub(b.client.call(req(3097)), "guildInfo").get("gAnnou"));

			// Type 1 hands the chairmanship to b and leaves a at position 3.
			CqPacket handed = ask(a, req(3102, "targetId", b.roleId, "type", 1), 3102);
			assertEquals(1, handed.getInt("newPos"));
			assertEquals(b.name, handed.getString("newChairmanName"));
			assertEquals(3, handed.getInt("myPos"));
			// a then leaves with 3100, so b is the only member, at position 1.
			assertNotNull(a.client.call(req(3100)));
			CqPacket members = b.client.call(req(3098));
			assertEquals(1, members.getInt("pCount"));
			assertEquals(1, TestPlayer.list(members, "members")[0].get("guildPos"));

			CqPacket logs = b.client.call(req(3108));
			assertEquals(gId, logs.getInt("guildId"));
			// Assumes logs come newest first: the two first are the hand-over and the leave, types
			// 2 and 3 in either order.
			assertTrue("newest first", column(logs, "logs", "type").subList(0, 2).containsAll(Arrays.asList(2, 3)));
			assertTrue(column(logs, "logs", "desc").contains(a.name + " left the guild"));

			// Announcement, the single remaining member and every log type written in this test
			// are checked in storage.
			flush();
			assertEquals(desc, stored(gId).getAnnouncement());
			List<GuildMembers> saved = GuildService.membersDao.getGuildMembers(gId);
			assertEquals(1, saved.size());
			assertEquals(b.roleId, saved.get(0).getPlayerId());
			assertEquals(1, saved.get(0).getPosition());
			List<Object> savedTypes = new ArrayList<Object>();
			for (GuildLog gl : GuildService.logsDao.getLogsByGuildId(gId)) {
				savedTypes.add(gl.getLogType());
			}
			assertTrue(savedTypes.containsAll(Arrays.asList(7, 8, 1, 4, 5, 6, 3, 2)));
		}
	}

	@Test
	public void aViceChairmanCannotKickTheChairman() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2)) {
			int gId = (Integer) found(a).get("gId");
			// Auto-accept on, so b's application makes b a member without approval.
			a.client.call(req(3110, "isAutoIn", 1));
			toast(b, req(3095, "guildIds", gId));
			assertEquals(2, ask(a, req(3102, "targetId", b.roleId, "type", 2), 3102).getInt("newPos"));
			// The same refusal text as for a plain member; the chairman keeps the guild.
			assertEquals(D._T(D.guild_0016), toast(b, req(3101, "targetId", a.roleId)));
			assertEquals(gId, a.player().getGuildId());
		}
	}
}
