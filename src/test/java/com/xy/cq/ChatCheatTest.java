/*
 * Drives the chat cheat commands end to end through real clients against the in-process test
 * server. Each test readies fresh players, unlocks cheats, sends 3007 world-chat lines and checks
 * the player, map, bag, mail, guild or template state they change. The last test instead starts a
 * second server process in a temporary directory to exercise the commands that load classes,
 * redefine them or stop the process. Shared templates and data files changed along the way are
 * restored in finally blocks so later tests see the original values.
 */
package com.xy.cq;

import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.req;
import static com.xy.cq.Npcs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.XMLConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.mail.Mail;
import com.xy.net.CqPacket;
import com.xy.service.GuildService;
import com.xy.template.BuffTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.template.SabacTemplate;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;

/**
 * Chat cheats (3007 after the config's unlock string "/tm"). The world commands act on map 22001
 * (Cheat Yard, arrival 50,50), which no other test uses; monster 22001 is a passive dummy.
 */
public class ChatCheatTest {
	/**
	 * The toast every successful template reload answers with.
	 */
	static final String OK = "重载模板成功！";

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void commandsRunOnlyAfterTheUnlockAndABadOneAnswersTheHelp() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			// Before the unlock the line is plain world chat: it is echoed back and gold stays at
			// the starting 1000.
			tp.client.send(req(3007, "channel", 1, "contend", "gold 100"));
			assertEquals("gold 100", worldChat(tp).getString("message"));
			assertEquals(1000, p.getTokenCurrency(RewardType.GOLD));

			cheat(tp);
			// A known command with a bad argument answers the help text, which lists the commands
			// and leaves out the process-level ones.
			String help = toast(tp, req(3007, "channel", 1, "contend", "gold x"));
			assertTrue(help, help.contains("gold：加金币：gold 100") && help.contains("reg：按组重载模板数据"));
			assertFalse(help.contains("shutdown") || help.contains("hotfix"));
			// an unknown word stays chat
			tp.client.send(req(3007, "channel", 1, "contend", "nosuch 1"));
			assertEquals("nosuch 1", worldChat(tp).getString("message"));
		}
	}

	@Test
	public void ownStatsAndCurrencies() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			cheat(tp, "gold 100", "sliver 20", "bdim 40", "admant 50", "godpoint 60", "pre 70");
			// dim also announces the diamonds in the system channel (announcement 31)
			tp.client.send(req(3007, "channel", 1, "contend", "dim 30"));
			assertEquals("You received 30 diamonds", tp.client.await(3007).getString("message"));
			RewardType[] types = { RewardType.GOLD, RewardType.SLIVER, RewardType.DIAMOND_UNBIND, RewardType.DIAMOND_BIND,
					RewardType.DIAMOND, RewardType.RECHARGE, RewardType.ADMANT, RewardType.GODPOINT, RewardType.PRESTIGE };
			// Gold is the starting 1000 plus 100. Unbound diamonds hold the 30 from dim, and bound
			// diamonds the 40 from bdim. DIAMOND and RECHARGE are both expected at 40.
			int[] values = { 1100, 20, 30, 40, 40, 40, 50, 60, 70 };
			for (int i = 0; i < types.length; i++) {
				assertEquals(types[i].name(), values[i], p.getTokenCurrency(types[i]));
			}

			// 150 exp lifts level 1 to 2 and leaves 50, so the first level costs 100 here.
			cheat(tp, "exp 150");
			assertEquals(2, p.getLevel());
			assertEquals(50, p.getExp());
			cheat(tp, "lev 5", "hp 1", "mp 1");
			assertEquals(5, p.getLevel());
			assertEquals(200, p.getMaxHp());
			// Both were set to 1, so only an upper bound holds once regeneration has ticked.
			assertTrue(p.getHp() < 10 && p.getMp() < 10); // out of combat both slowly regenerate
			// relive brings HP back to the level-5 maximum of 200; mp with no number refills MP,
			// 45 being its full value here.
			cheat(tp, "relive", "mp");
			assertEquals(200, p.getHp());
			assertEquals(45, p.getMp());
			cheat(tp, "hp 1", "hp");
			assertEquals(200, p.getHp());

			cheat(tp, "addbuff 201");
			assertTrue(p.hasBuff(0, 201, 0));
			// Buff 201 adds 50 to the 200 base.
			assertEquals(250, p.getMaxHp());
			cheat(tp, "delbuff 201", "addbuff 202", "addbuff 203");
			assertFalse(p.hasBuff(0, 201, 0));
			assertTrue(p.hasBuff(0, 203, 0));
			cheat(tp, "clearbuff", "addatt 1 5");
			assertFalse(p.hasBuff(0, 202, 0) || p.hasBuff(0, 203, 0));
			// clearbuff drops the buffs, and addatt 1 5 adds a flat 5: 200 + 5.
			assertEquals(205, p.getMaxHp());
			// as a max-HP rate buff (AddHpMaxRate) the same value is a percentage
			BuffTemplate noble = DataService.instance.getTemplate(BuffTemplate.class, 201);
			// The shared template is changed by reflection, so the finally block must put back
			// type 7 and clear the buff or later tests would see the altered buff.
			TimedEventTest.set(noble, "buffType", 0x6b);
			try {
				cheat(tp, "addbuff 201");
				// 205 * 50 / 100 is 102 in integer division, so the expected maximum is 307.
				assertEquals(205 + 205 * 50 / 100, p.getMaxHp());
			} finally {
				TimedEventTest.set(noble, "buffType", 7);
				cheat(tp, "clearbuff");
			}

			assertEquals("成功学习技能[lv.1Fire Bolt]", toast(tp, req(3007, "channel", 1, "contend", "skill 201")));
			assertEquals(201, p.getSkillList().getSkillByGroupId(2).getId());
		}
	}

	@Test
	public void worldCommandsActOnTheMapOfThePlayer() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			cheat(tp, "gomap 22001");
			tp.enterMap();
			assertEquals(22001, p.getMapId());
			// Map 22001 places arrivals at 50,50.
			assertAt(p, 50, 50);
			cheat(tp, "gomapRandPos 22001");
			assertFalse(p.getX() == 50 && p.getZ() == 50);
			cheat(tp, "left");
			assertAt(p, 50, 50);

			cheat(tp, "addm 22001 3", "addm2 22001 80 80 2");
			// The list is read once and reflects later spawns and removals, so the following
			// asserts reuse it.
			List<MapUnit> monsters = p.getMap().getTypeObjects(GameObjectType.MONSTER);
			assertEquals(5, monsters.size());
			cheat(tp, "delm 8");
			// delm 8 takes away the three spawned around the player, leaving the two addm2 placed
			// at 80,80.
			assertEquals(2, monsters.size());
			for (MapUnit m : monsters) {
				assertTrue(m.getX() > 60); // the two of addm2, by 80,80
			}
			cheat(tp, "dieallm");
			// Killed monsters stay on the map until clearm removes them.
			assertFalse(((Monster) monsters.get(0)).isAlive() || ((Monster) monsters.get(1)).isAlive());
			cheat(tp, "clearm");
			assertEquals(0, monsters.size());

			cheat(tp, "addp 22001 2");
			// delp with an instance id removes that one summon; without an argument it removes all
			// of them.
			cheat(tp, "delp " + p.getSummons().get(0).getInstanceId());
			assertEquals(1, p.getSummons().size());
			assertEquals(1, p.getMap().getTypeObjects(GameObjectType.SUMMON).size());
			cheat(tp, "delp");
			assertEquals(0, p.getSummons().size());
			assertEquals(0, p.getMap().getTypeObjects(GameObjectType.SUMMON).size());

			cheat(tp, "drop 1001 2");
			List<MapUnit> drops = p.getMap().getTypeObjects(GameObjectType.ITEM);
			// Two of item 1001 land as a single ground object.
			assertEquals(1, drops.size());
			assertEquals(1001, drops.get(0).getId());
			cheat(tp, "cdrop");
			assertEquals(0, drops.size());
		}
	}

	@Test
	public void itemsMailEquipmentGuildAndSiege() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1); TestPlayer other = TestPlayer.ready(1)) {
			Player p = tp.player();
			// The baseline matters because a new bag may already hold some of this item.
			int potions = p.getBag().getGameItemCount(1001);
			cheat(tp, "item 1001 10");
			assertEquals(potions + 10, p.getBag().getGameItemCount(1001));
			cheat(tp, "clearbag");
			assertEquals(0, p.getBag().getGameItemCount(1001));
			assertEquals("物品不存在", toast(tp, req(3007, "channel", 1, "contend", "item 99999 1")));

			String title = TestPlayer.unique("t");
			// The first mail goes to the sender, who gets two in attachment state 1; the second
			// goes to the other player, who gets one in state 0.
			cheat(tp, "tmail " + title + " 1 2", "tmail " + title + " 0 1 " + other.name);
			// the mail thread saves and delivers every 10 s
			for (long end = System.currentTimeMillis() + 15000; mails(other.player(), title, 0) == 0 && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
			}
			assertEquals(2, mails(p, title, 1));
			assertEquals(1, mails(other.player(), title, 0));

			GameEquip sword = p.getEquipmentBody().getEquipment(4);
			// Slot 4 with 37 sets the first great property to 5 and answers 3003 with npc_0018;
			// slot 4 with 6 answers npc_0019.
			tp.client.send(req(3007, "channel", 1, "contend", "stre 4 37 5"));
			assertEquals(D._T(D.npc_0018), tp.client.await(3003).getString("msg"));
			assertEquals(5, sword.greatPropValue[0]);
			tp.client.send(req(3007, "channel", 1, "contend", "stre 4 6 5"));
			assertEquals(D._T(D.npc_0019), tp.client.await(3003).getString("msg"));

			// found a guild at the envoy (17011) with what the cheats give
			String guild = TestPlayer.unique("g");
			cheat(tp, "lev 5", "gold 10000", "item 3003 1");
			// 3090 at the envoy founds the guild; its answer carries guildInfo with the new id in
			// gId.
			int guildId = (Integer) ((Map<?, ?>) tp.client.call(req(3090, "npcId", 17011, "guildName", guild)).get("guildInfo")).get("gId");
			assertEquals(guildId, GuildService.cacheMembersMap.get(p.getId()).getGuildId());
			// the Shabak activity of the data is closed: enrolment is refused
			assertEquals("不在报名时间", toast(tp, req(3007, "channel", 1, "contend", "enroll")));
			// with sign-up open all day, enrolment takes its cost (100 unbound diamonds) once
			SabacTemplate sabac = DataService.instance.getTemplate(SabacTemplate.class, 1);
			String signStart = sabac.getSignStartTime();
			long signLast = sabac.getSignLastTime();
			TimedEventTest.set(sabac, "signStartTime", "0:00");
			// 86400000 ms is 24 hours from 0:00, so sign-up is open whenever the test runs; both
			// fields are restored afterwards.
			TimedEventTest.set(sabac, "signLastTime", 86400000L);
			try {
				int diamonds = p.getTokenCurrency(RewardType.DIAMOND_UNBIND);
				cheat(tp, "dim 250", "enroll");
				// 250 given minus the 100 cost leaves the balance 150 higher.
				assertEquals(diamonds + 150, p.getTokenCurrency(RewardType.DIAMOND_UNBIND));
				assertEquals("已经报名了", toast(tp, req(3007, "channel", 1, "contend", "enroll")));
				assertEquals(diamonds + 150, p.getTokenCurrency(RewardType.DIAMOND_UNBIND));
			} finally {
				TimedEventTest.set(sabac, "signStartTime", signStart);
				TimedEventTest.set(sabac, "signLastTime", signLast);
			}
			// The name is given upper-cased and the guild is still dissolved, so the lookup
			// ignores case.
			assertEquals("行会" + guild + "已解散，请刷新行会界面", toast(tp, req(3007, "channel", 1, "contend", "breakup " + guild.toUpperCase())));
			assertFalse(GuildService.cacheGuildMap.containsKey(guildId) || GuildService.cacheMembersMap.containsKey(p.getId()));
		}
	}

	@Test
	public void reloadsMakeChangedRowsLive() throws Exception {
		File csv = new File(DataService.dataDir + "/csvFile/cq_info_monsteratt.csv");
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// The column holding 500 is the one getHp reads back.
		String row = "22001,Cheat Dummy,2,5,1,0,1,1,3,500,";
		assertTrue(text.contains(row));
		try (TestPlayer tp = TestPlayer.ready(1)) {
			cheat(tp);
			try {
				// Only the HP column changes, from 500 to 777, before the single-template reload.
				Files.write(csv.toPath(), text.replace(row, "22001,Cheat Dummy,2,5,1,0,1,1,3,777,").getBytes(StandardCharsets.UTF_8));
				assertEquals(OK, toast(tp, req(3007, "channel", 1, "contend", "re MonsterAtt")));
				assertEquals(777, DataService.instance.<MonsterattTemplate> getTemplate(MonsterattTemplate.class, 22001).getHp());
			} finally {
				// The file is restored before the group reload, so reg monster brings HP back to
				// 500.
				Files.write(csv.toPath(), text.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(OK, toast(tp, req(3007, "channel", 1, "contend", "reg monster")));
			assertEquals(500, DataService.instance.<MonsterattTemplate> getTemplate(MonsterattTemplate.class, 22001).getHp());
		}
	}

	/**
	 * load, hotfix and shutdown in a second server (own player port, no admin ports, same database
	 * and Redis), started with the java agent as the README says: the test server must not exit.
	 */
	@Test
	public void childServerLoadsHotfixesAndShutsDown() throws Exception {
		File dir = Files.createTempDirectory("cheat").toFile();
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		List<Object> types = conf.getList("connections.connection.type");
		// Walks backwards because clearTree shifts the indices of later connections; only the
		// direct player connection is kept.
		for (int i = types.size() - 1; i >= 0; i--) {
			if (!"direct".equals(types.get(i))) {
				conf.clearTree("connections.connection(" + i + ")");
			}
		}
		int port = freePort();
		conf.setProperty("connections.connection.port", port);
		conf.setProperty("jetty.port", freePort());
		conf.setProperty("jetty.gmport", freePort());
		conf.setProperty("dataDirectory", new File(DataService.dataDir).getAbsolutePath());
		conf.save(new File(dir, "config.xml"));
		for (String f : new String[] { "invalidname.txt", "keywords.xml" }) {
			Files.copy(new File(f).toPath(), new File(dir, f).toPath());
		}
		// the probe's class with its printed text changed, as a patch in ./hotfix
		byte[] code;
		try (InputStream in = CheatProbe.class.getResourceAsStream("CheatProbe.class")) {
			code = in.readAllBytes();
		}
		// ISO-8859-1 maps each byte to one char and back, and both texts are 18 characters, so the
		// class keeps its byte layout and constant lengths.
		String patched = new String(code, StandardCharsets.ISO_8859_1).replace("cheat-probe-before", "cheat-probe-after!");
		new File(dir, "hotfix").mkdir();
		Files.write(new File(dir, "hotfix/CheatProbe.class").toPath(), patched.getBytes(StandardCharsets.ISO_8859_1));

		// The agent jar built next to the project lets the child redefine a loaded class.
		File[] agent = new File("../target").listFiles((d, n) -> n.endsWith("-agent.jar"));
		File out = new File(dir, "out.txt");
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-javaagent:" + agent[0].getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), "com.xy.cq.CqServer").directory(dir).redirectErrorStream(true)
						.redirectOutput(out).start();
		try {
			// Waits for the child's start line before connecting to its player port.
			Npcs.waitFor(() -> read(out).contains("[RESTART]START[ok]"));
			try (TestClient c = new TestClient(port)) {
				String account = TestPlayer.unique("acc");
				int userId = TestPlayer.login(c, account, "pw").getInt("userId");
				String name = TestPlayer.unique("r");
				c.send(req(3035, "serverId", 1, "name", name, "rolePos", 0, "job", 1, "userId", userId));
				int roleId = TestPlayer.roleIdIn(c.await(3035), name);
				assertNotNull(c.call(req(3005, "serverId", 1, "userId", userId, "roleId", roleId)));
				c.send(req(3019));
				// Unlock, run the probe, redefine it from ./hotfix, run it again, then stop the
				// server.
				for (String s : new String[] { "/tm", "load com.xy.cq.CheatProbe", "hotfix com.xy.cq.CheatProbe",
						"load com.xy.cq.CheatProbe", "shutdown" }) {
					c.send(req(3007, "channel", 1, "contend", s));
				}
				assertTrue(child.waitFor(60, TimeUnit.SECONDS));
			}
			assertEquals(0, child.exitValue());
			String log = read(out);
			int before = log.indexOf("cheat-probe-before"), fix = log.indexOf("[HOTFIX]CLASS[CheatProbe]");
			int after = log.indexOf("cheat-probe-after!"), hook = log.indexOf("[SHUTDOWN]STAT[ok]");
			// The log must show the old text, then the redefinition, then the new text, then the
			// shutdown hook, in that order.
			assertTrue(log, before > 0 && fix > before && after > fix && hook > after);
		} finally {
			// Runs even after a clean exit; the reversed walk deletes files before their
			// directories.
			child.destroyForcibly();
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** The next world chat line (the channel thread sends it a little later). */
	static CqPacket worldChat(TestPlayer tp) throws Exception {
		// Also checks the sender, so a line from another source fails the test.
		CqPacket c = tp.client.await(3007);
		assertNotNull(c);
		assertEquals(tp.name, c.getString("sourceName"));
		return c;
	}

	static void assertAt(Player p, float x, float z) {
		assertEquals(x, p.getX(), 0.01);
		assertEquals(z, p.getZ(), 0.01);
	}

	/**
	 * Counts the player's mails with this title and attachment state.
	 */
	static int mails(Player p, String title, int attachState) {
		int n = 0;
		for (Mail m : p.getMailList()) {
			if (m.getTitle().equals(title) && m.getAttachState() == attachState) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Binds port 0 so the system picks a port, then releases it for the child's config.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Gives an empty text while the output file is missing or unreadable, so the start
			// poll simply keeps waiting.
			return "";
		}
	}
}
