/*
 * Calls the GM web tool's methods over HTTP and checks their effect on live players, mail, marquee
 * broadcasts, bans, queries and activities. code parses the reply as JSON and reads its code
 * field, which these tests expect to be 0 on success and nonzero on refusal. Server-side state is
 * read straight from Player objects and the activity service, and several checks poll because mail
 * and activity changes arrive later.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xy.D;
import com.xy.def.RewardType;
import com.xy.net.CqPacket;
import com.xy.service.CqActivityService;
import com.xy.world.player.Player;
import com.sun.net.httpserver.HttpServer;

import jif.activity.Activity;
import jif.activity.ActivityService;
import jif.activity.IActivityImpl;
import jif.conf.ConfigData;
import jif.service.ServiceContainer;

/** The GM web tool: POST /Gm/<method> on the GM port (GmService serving GmController). */
public class GmTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	private static int code(String method, Object... fields) throws Exception {
		// fastjson's getIntValue returns 0 when code is absent, so a reply without that field
		// reads as success.
		return JSON.parseObject(GmHttp.post(method, fields)).getIntValue("code");
	}

	@Test
	public void addResourceGrantsOnlineAndOfflinePlayers() throws Exception {
		// Not in try-with-resources, because the role is closed midway to test the offline path;
		// the relogged role is closed by its own block.
		TestPlayer tp = TestPlayer.ready(1);
		Player p = tp.player();
		int gold = p.getTokenCurrency(RewardType.GOLD);
		int lev = p.getLevel();
		// Sending the current level leaves it unchanged; sliver is asserted as exactly 7, so the
		// new role starts with none.
		assertEquals(0, code("addResource", "resourcePlayer", tp.name, "gold", 100, "sliver", 7, "lev", lev));
		assertEquals(gold + 100, p.getTokenCurrency(RewardType.GOLD));
		assertEquals(7, p.getTokenCurrency(RewardType.SLIVER));
		// An unknown player name answers code 1.
		assertEquals(1, code("addResource", "resourcePlayer", TestPlayer.unique("none"), "gold", 100, "lev", 1));

		// 3006 is sent before closing, and the test waits until the role counts as offline, so the
		// next grant goes to the stored role.
		tp.client.send(new CqPacket((short) 3006));
		tp.close();
		Social.awaitOffline(tp.roleId);
		// The offline grant applies at the next login: gold ends at +150 in all and the level at
		// lev+2.
		assertEquals(0, code("addResource", "resourcePlayer", tp.name, "gold", 50, "lev", lev + 2));
		try (TestPlayer back = tp.again()) {
			back.enterMap();
			assertEquals(gold + 150, back.player().getTokenCurrency(RewardType.GOLD));
			assertEquals(lev + 2, back.player().getLevel());
		}
	}

	@Test
	public void addResourceWithoutALevelKeepsTheLevel() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			int lev = p.getLevel();
			int bound = p.getTokenCurrency(RewardType.DIAMOND_BIND);
			// Without a lev field the level stays as it was, and diamond_bind adds to the current
			// balance.
			assertEquals(0, code("addResource", "resourcePlayer", tp.name, "diamond_bind", 5));
			assertEquals(lev, p.getLevel());
			assertEquals(bound + 5, p.getTokenCurrency(RewardType.DIAMOND_BIND));
		}
	}

	@Test
	public void addItemPutsItemsIntoTheBagAndANegativeCountRemovesThem() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(2)) {
			Player p = tp.player();
			int count = p.getBag().getGameItemCount(1001);
			assertEquals(0, code("addItem", "itemPlayer", tp.name, "itemId", 1001, "itemNum", 5, "type", 0));
			assertEquals(count + 5, p.getBag().getGameItemCount(1001));
			// A negative itemNum removes items: 5 added then 2 taken leaves count+3.
			assertEquals(0, code("addItem", "itemPlayer", tp.name, "itemId", 1001, "itemNum", -2, "type", 0));
			assertEquals(count + 3, p.getBag().getGameItemCount(1001));
			// An unknown item id and an unknown player both answer code 1.
			assertEquals(1, code("addItem", "itemPlayer", tp.name, "itemId", 19999999, "itemNum", 1, "type", 0));
			assertEquals(1, code("addItem", "itemPlayer", TestPlayer.unique("none"), "itemId", 1001, "itemNum", 1, "type", 0));
		}
	}

	@Test
	public void mailsAndMarqueeReachThePlayers() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(3)) {
			String title = TestPlayer.unique("t");
			// Title and message carry a language prefix; the mail list shows only the text after
			// zh|.
			assertEquals(0, code("sendMail", "playerName", tp.name, "title", "zh|" + title, "message", "zh|body",
					"type", 0, "item1", "GOLD", "num1", 30, "item2", "1001", "num2", 2));
			String longer = title + "i".repeat(300); // wider than a varchar(255) title
			// Addressed by role id instead of name.
			assertEquals(0, code("sendMail", "playerId", tp.roleId, "title", "zh|" + longer, "message", "zh|bodyi",
					"type", 0));
			HashMap<String, Object> mail = null, byId = null;
			// Delivery is polled: up to 30 listings, 500 ms apart (about 15 s), until both mails
			// show.
			for (int i = 0; i < 30 && (mail == null || byId == null); i++) {
				Thread.sleep(500);
				for (HashMap<String, Object> m : TestPlayer.list(tp.client.call(new CqPacket((short) 3168)), "mails")) {
					mail = title.equals(m.get("title")) ? m : mail;
					byId = longer.equals(m.get("title")) ? m : byId;
				}
			}
			assertNotNull("the mail arrives", mail);
			assertEquals("body", mail.get("content"));
			// attachState 1 marks the mail that carries the gold and item attachments.
			assertEquals(1, mail.get("attachState"));
			assertNotNull("the mail to the role id arrives", byId);
			assertEquals("bodyi", byId.get("content"));
			// A title whose part after # has no language prefix answers code 4.
			assertEquals(4, code("sendMail", "playerName", tp.name, "title", "zh|a#b", "message", "zh|b", "type", 0));

			String text = TestPlayer.unique("tip");
			// With data 0 the first show comes at once and the three shows come 1000 ms apart.
			assertEquals(0, code("sendWorldTips", "content", "zh|" + text, "type", 1, "data", 0, "unit", 1, "count", 3));
			long first = 0, firstETime = 0;
			for (int i = 0; i < 3; i++) {
				CqPacket tip = tip(tp, text, i);
				long at = System.currentTimeMillis();
				if (i == 0) {
					first = at;
					firstETime = tip.getLong("eTime");
				}
				// Allows 300 ms for delivery: for i = 2 the tip must arrive at least 1700 ms after
				// the first.
				assertTrue("interval", at - first >= i * 1000 - 300);
				// Each show's eTime steps by 1000 from the first, rather than repeating it.
				assertEquals("each show carries its own time", firstETime + i * 1000L, tip.getLong("eTime"));
			}

			// a scheduled first show carries the scheduled time, and the next one a gap later
			String later = TestPlayer.unique("tip");
			// A future time in data schedules the first show 1.5 s ahead, and its eTime must equal
			// that time exactly.
			long start = System.currentTimeMillis() + 1500;
			assertEquals(0, code("sendWorldTips", "content", "zh|" + later, "type", 1, "data", start, "unit", 1, "count", 2));
			assertEquals(start, tip(tp, later, 0).getLong("eTime"));
			assertEquals(start + 1000, tip(tp, later, 1).getLong("eTime"));
		}
	}

	private static CqPacket tip(TestPlayer tp, String text, int i) throws Exception {
		CqPacket tip;
		do {
			// Skips marquee packets with other texts; a null from await fails before the wanted
			// one arrives.
			tip = tp.client.await(3187);
			assertNotNull("marquee " + i, tip);
		} while (!text.equals(tip.getString("annon")));
		return tip;
	}

	@Test
	public void aMailInTwoLanguagesCarriesItsAttachmentsOnce() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(3)) {
			String title = TestPlayer.unique("t");
			// Two language versions arrive as two mails with the same title.
			assertEquals(0, code("sendMail", "playerName", tp.name, "title", "zh|" + title + "#en|" + title,
					"message", "zh|body#en|body", "type", 0, "item1", "GOLD", "num1", 30));
			int mails = 0, attached = 0;
			for (int i = 0; i < 30 && mails < 2; i++) {
				Thread.sleep(500);
				// The counters reset on each poll so that only the latest listing counts.
				mails = attached = 0;
				for (HashMap<String, Object> m : TestPlayer.list(tp.client.call(new CqPacket((short) 3168)), "mails")) {
					if (title.equals(m.get("title"))) {
						mails++;
						attached += Integer.valueOf(1).equals(m.get("attachState")) ? 1 : 0;
					}
				}
			}
			assertEquals(2, mails);
			// Exactly one of the two mails carries the gold.
			assertEquals("the attachments come once", 1, attached);
		}
	}

	private static void chat(TestPlayer tp, String text) throws Exception {
		CqPacket chat = new CqPacket((short) 3007);
		chat.put("contend", text);
		chat.put("channel", 1);
		chat.put("targetId", 0);
		tp.client.send(chat);
	}

	@Test
	public void modifyPlayerMutesBansAndKicks() throws Exception {
		try (TestPlayer a = TestPlayer.ready(4); TestPlayer b = TestPlayer.ready(5);
				TestClient later = new TestClient(ServerFixture.playerPort())) {
			// banChat 1 mutes a.
			assertEquals(0, code("modifyPlayer", "banPlayer", a.name, "banChat", 1, "benTime", 2));
			String muted = TestPlayer.unique("m");
			String marker = TestPlayer.unique("k");
			chat(a, muted);
			// The 3033 round trip makes the server handle a's chat before b's, so any relayed copy
			// would reach b before the marker.
			a.client.call(new CqPacket((short) 3033)); // the server has taken a's chat before b's
			chat(b, marker);
			// Reads b's chats until the marker, failing on any copy of a's muted text.
			for (CqPacket c = b.client.await(3007); !marker.equals(c.getString("message")); c = b.client.await(3007)) {
				assertFalse("muted chat is refused", muted.equals(c.getString("message")));
			}

			// banLogin disconnects a; the fresh connection can still log in to the account (ret
			// 1), but its 3005 for the role is refused.
			assertEquals(0, code("modifyPlayer", "banPlayer", a.name, "banLogin", 1, "benTime", 2));
			EnterWorldTest.assertClosed(a.client);
			Social.awaitOffline(a.roleId);
			assertEquals(1, TestPlayer.login(later, a.account, a.password).getInt("ret"));
			CqPacket login = new CqPacket((short) 3005);
			login.put("serverId", 1);
			login.put("userId", a.userId);
			login.put("roleId", a.roleId);
			later.send(login);
			// The refusal comes as a 3003 carrying player_0002.
			CqPacket refused = later.await(3003);
			assertNotNull("a banned role login is refused", refused);
			assertEquals(D._T(D.player_0002), refused.getString("msg"));

			// banOnline disconnects b, and the test then expects b.again() to log the role back
			// in.
			assertEquals(0, code("modifyPlayer", "banPlayer", b.name, "banOnline", 1));
			EnterWorldTest.assertClosed(b.client);
			Social.awaitOffline(b.roleId);
			b.again().close();
			// An unknown name answers code 1.
			assertEquals(1, code("modifyPlayer", "banPlayer", TestPlayer.unique("none"), "banOnline", 1));
		}
	}

	@Test
	public void queriesAnswerFromThePlayersAndTheDirectory() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(6)) {
			// getName matches on a prefix, so the first six characters of the name find the role.
			JSONArray found = JSON.parseArray(GmHttp.post("getName", "name", tp.name.substring(0, 6)));
			assertTrue(found.toJSONString(), found.stream().anyMatch(o -> tp.name.equals(((JSONObject) o).getString("name"))));
			// With an empty playerId the lookup goes by name, and the id comes back as a string.
			JSONObject info = JSON.parseObject(GmHttp.post("getPlayerInfo", "playerId", "", "name", tp.name));
			assertEquals(String.valueOf(tp.roleId), info.getString("id"));
			assertEquals(tp.player().getLevel(), info.getIntValue("level"));
			assertEquals(tp.player().getTokenCurrency(RewardType.GOLD), info.getIntValue("gold"));
			assertFalse(JSON.parseObject(info.getString("bag")).getJSONArray("inBag").isEmpty());
			assertEquals(1, code("getPlayerInfo", "playerId", "", "name", TestPlayer.unique("none")));
		}
		// showServerStatus answers plain text, and getCountryPlayerInWorld reports 0.
		assertEquals("Status", GmHttp.post("showServerStatus"));
		assertEquals("0", GmHttp.post("getCountryPlayerInWorld"));

		// A local HTTP server on a free port answers the server-list request with one fixed entry.
		HttpServer ipd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ipd.createContext("/cqipd/getServerList", ex -> {
			byte[] body = "{\"data\":{\"serverList\":[{\"serverId\":19001,\"serverName\":\"s19001\"}]}}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		ipd.start();
		String url = ConfigData.IPD_SERVERLIST_URL;
		// The configured URL points at the local server until the finally block restores it.
		ConfigData.IPD_SERVERLIST_URL = "http://127.0.0.1:" + ipd.getAddress().getPort() + "/cqipd/getServerList";
		try {
			JSONObject server = JSON.parseArray(GmHttp.post("loadCountryIds")).getJSONObject(0);
			assertEquals(19001, server.getIntValue("id"));
			assertEquals("s19001", server.getString("name"));
		} finally {
			ConfigData.IPD_SERVERLIST_URL = url;
			ipd.stop(0);
		}
	}

	@Test
	public void sendActivityReschedulesAndClosesAnActivity() throws Exception {
		// Cast to the game's activity service, which can add and remove activities at run time.
		CqActivityService acts = (CqActivityService) ServiceContainer.getDefault().get(ActivityService.class);
		int id = 19001;
		// closed until the GM tool gives it a schedule that covers now
		acts.addActivity(id, "gm19001", "t", "starttime=2000/01/01;stoptime=2000/01/02", "d",
				IdleActivity.class.getName(), "", true);
		try {
			long now = System.currentTimeMillis();
			// isOpen 0, with a window one hour on either side of now and a whole-day range, opens
			// the activity, which is polled for up to 5 s (100 checks 50 ms apart).
			assertEquals(0, code("sendActivity", "id", id, "dateEnd", "0:0-24:0;", "startTime", now - 3600000,
					"endTime", now + 3600000, "isOpen", 0));
			Activity act = acts.getAllActivitysById(id);
			for (int i = 0; i < 100 && !act.isActive(); i++) {
				Thread.sleep(50);
			}
			assertTrue("the activity opens under its new schedule", act.isActive());
			JSONObject shown = JSON.parseObject(GmHttp.post("getActivityById", "id", id));
			assertEquals(0, shown.getIntValue("isOpen"));
			// The day range comes back as hours only.
			assertEquals("0-24;", shown.getString("dateEnd"));

			// isOpen 1 closes and disables the activity at once, so it is checked without polling.
			assertEquals(0, code("sendActivity", "id", id, "dateEnd", "0:0-24:0;", "startTime", now - 3600000,
					"endTime", now + 3600000, "isOpen", 1));
			assertFalse(act.isActive());
			assertFalse(act.isEnabled());
			boolean listed = false;
			for (Object o : JSON.parseArray(GmHttp.post("loadActivities"))) {
				JSONObject a = (JSONObject) o;
				if (a.getIntValue("id") == id) {
					listed = true;
					assertEquals(1, a.getIntValue("isOpen"));
				}
			}
			assertTrue(listed);
			// An unknown activity id answers code 1.
			assertEquals(1, code("sendActivity", "id", 19999, "dateEnd", "0:0-24:0;", "startTime", now, "endTime", now,
					"isOpen", 1));
		} finally {
			// Removed in finally so that activity 19001 does not stay registered in the shared
			// server.
			acts.removeActivity(acts.getAllActivitysById(id));
		}
	}

	/** An activity that does nothing when it opens or closes. */
	public static class IdleActivity implements IActivityImpl {
		/**
		 * Held only to answer getActivity; every lifecycle method is empty.
		 */
		private final Activity activity;

		public IdleActivity(Activity activity) {
			this.activity = activity;
		}

		public Activity getActivity() {
			return activity;
		}

		public void startup() {
		}

		public void shutdown() {
		}

		public void end() {
		}

		public void save() {
		}

		public void load() {
		}

		public void clear() {
		}
	}
}
