/*
 * Exercises the admin port with AdminClient as the admin tool would: login and disconnect, player
 * lookups, the notice board, creating, toggling and deleting activities, reload and class runs,
 * and the same commands relayed through an AdminProxy. Each request carries a serial as its first
 * int, which replies echo, and every check reads the reply fields in the exact order the server
 * writes them, since the body has no field names. Admin and activity names are made unique per
 * run.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.activity.hibernate.CqActivityDao;
import com.xy.admin.AdminService;
import com.xy.service.NoticeService;

import jif.conf.ConfigData;
import jif.net.AdminProxy;
import jif.net.Packet;
import jif.opcode.OpCode;
import jif.service.ServiceContainer;

/** The admin port's jobs, as the admin tool drives them. */
public class AdminPortTest {
	/**
	 * Notice ids are drawn from 1000000 to 1999999, so a run is unlikely to reuse an id already
	 * stored.
	 */
	private static final Random random = new Random();

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	private static AdminClient admin() throws Exception {
		AdminClient c = new AdminClient(ServerFixture.port("admin"));
		// A unique name is used per connection, and the test fails at once when login is refused.
		assertEquals(6002, c.login(TestPlayer.unique("gm")).getOpCode());
		return c;
	}

	@Test
	public void loginNeedsTheHeldPasswordAndDisconnectEndsIt() throws Exception {
		String name = TestPlayer.unique("gm");
		try (AdminClient c = new AdminClient(ServerFixture.port("admin"))) {
			c.send(AdminClient.packet(6032, 1));
			c.send(AdminClient.packet(6001, 2, name, "wrong"));
			Packet refused = c.read();
			// Nothing answers the 6032 sent before login, so the first reply is the error for the
			// 6001 with the wrong password: its body is the serial 2, then the refused opcode.
			assertEquals("the command before login is dropped", OpCode.ADMIN_ERROR, refused.getOpCode());
			assertEquals(2, refused.getInt());
			assertEquals(6001, refused.getShort());

			// Split into two writes, this login also checks that the server reassembles a frame
			// that arrives in pieces.
			c.sendInTwo(AdminClient.packet(6001, 3, name, com.xy.admin.AdminPacketHandler.gmPassword));
			Packet ok = c.read();
			assertEquals(6002, ok.getOpCode());
			assertEquals(3, ok.getInt());
			assertNotNull(ServiceContainer.getDefault().get(AdminService.class).getAdmin(name));
		}
		// The admin is removed after the socket closes, not at once; this polls for up to 100 × 50
		// ms = 5 s.
		for (int i = 0; i < 100 && ServiceContainer.getDefault().get(AdminService.class).getAdmin(name) != null; i++) {
			Thread.sleep(50);
		}
		assertNull("-99 on disconnect removes the admin", ServiceContainer.getDefault().get(AdminService.class).getAdmin(name));
	}

	@Test
	public void lookupsFindTheOnlinePlayer() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1); AdminClient c = admin()) {
			Packet who = c.call(AdminClient.packet(6003, 4, 0), 6004);
			assertEquals(6004, who.getOpCode());
			assertEquals(4, who.getInt());
			boolean listed = false;
			// Each 6004 entry is id, name, a byte, map id and four strings; every field is read,
			// even for other players, to keep the read position on the next entry.
			for (int i = who.getShort(); i > 0; i--) {
				int id = who.getInt();
				String name = who.getString();
				who.get();
				int mapId = who.getInt();
				who.getString();
				who.getString();
				who.getString();
				who.getString();
				listed |= id == tp.roleId && name.equals(tp.name) && mapId == tp.player().getMapId();
			}
			assertTrue(listed);

			// One lookup is by role id with an empty name, the other by name with id 0; both must
			// give the same profile.
			for (Packet info : new Packet[] { c.call(AdminClient.packet(6005, 5, tp.roleId, ""), 6006),
					c.call(AdminClient.packet(6005, 5, 0, tp.name), 6006) }) {
				assertEquals(6006, info.getOpCode());
				assertEquals(5, info.getInt());
				assertEquals(tp.player().getAccountId(), info.getInt());
				assertEquals(tp.account, info.getString());
				assertEquals("unknow", info.getString());
				info.getString();
				info.getString();
				assertEquals(tp.roleId, info.getInt());
				assertEquals(tp.name, info.getString());
			}
			// An unknown name is answered with ADMIN_ERROR rather than 6006.
			assertEquals(OpCode.ADMIN_ERROR, c.call(AdminClient.packet(6005, 6, 0, TestPlayer.unique("none")), 6006).getOpCode());
		}
	}

	/** The notices of a 3055 answer as "id|title1|title2|content|start|end". */
	private static List<String> notices(AdminClient c) throws Exception {
		Packet list = c.call(AdminClient.packet(3054, 9), 3055);
		assertEquals(9, list.getInt());
		List<String> ret = new ArrayList<String>();
		for (int i = list.getShort(); i > 0; i--) {
			ret.add(list.getInt() + "|" + list.getString() + "|" + list.getString() + "|" + list.getString() + "|"
					+ list.getString() + "|" + list.getString());
		}
		return ret;
	}

	@Test
	public void noticeBoardRoundTripThroughRedis() throws Exception {
		int id = 1000000 + random.nextInt(1000000);
		String start = "2020-01-01 00:00:00", end = "2099-12-31 23:59:59";
		try (AdminClient c = admin()) {
			Packet added = c.call(AdminClient.packet(3048, 7, id, "en_US$$$$a", "en_US$$$$b", "en_US$$$$text", start, end), 3049);
			assertEquals(3049, added.getOpCode());
			assertEquals(7, added.getInt());
			String row = id + "|en_US$$$$a|en_US$$$$b|en_US$$$$text|" + start + "|" + end;
			assertTrue(notices(c).contains(row));

			assertEquals(3053, c.call(AdminClient.packet(3052, 8, id, "en_US$$$$a2", "en_US$$$$b2", "en_US$$$$new", start, end), 3053).getOpCode());
			// Reloading from Redis before listing shows what was stored, not only what the service
			// holds in memory.
			ServiceContainer.getDefault().get(NoticeService.class).loadNotices();
			assertTrue("kept in Redis", notices(c).contains(id + "|en_US$$$$a2|en_US$$$$b2|en_US$$$$new|" + start + "|" + end));

			assertEquals(3051, c.call(AdminClient.packet(3050, 10, id), 3051).getOpCode());
			ServiceContainer.getDefault().get(NoticeService.class).loadNotices();
			for (String n : notices(c)) {
				// After the deletion and a reload, no row may begin with this id.
				assertFalse(n.startsWith(id + "|"));
			}
		}
	}

	/** The "enabled active" flags of the named activity in a 6033 answer, or null. */
	private static String activity(AdminClient c, String name) throws Exception {
		Packet list = c.call(AdminClient.packet(6032, 11), 6033);
		assertEquals(11, list.getInt());
		String ret = null;
		for (int i = list.getShort(); i > 0; i--) {
			list.getInt();
			String n = list.getString();
			list.getString();
			// Builds the two flag bytes as "enabled active"; if a name appears twice, the last
			// entry wins.
			String flags = list.get() + " " + list.get();
			if (n.equals(name)) {
				ret = flags;
			}
		}
		return ret;
	}

	private static String awaitActivity(AdminClient c, String name, String flags) throws Exception {
		String f = activity(c, name);
		// Polls for up to 50 × 100 ms = 5 s and returns the last value seen, so a failing
		// assertion shows it.
		for (int i = 0; i < 50 && !flags.equals(f); i++) {
			Thread.sleep(100);
			f = activity(c, name);
		}
		return f;
	}

	@Test
	public void enablingAnActivityStartsItAndDisablingStopsIt() throws Exception {
		String name = TestPlayer.unique("act");
		Object[] fields = { name, "title", "desc", "timeperiods=0,24", "com.xy.activity.impl.TimeLimitGiftActivityImpl", "", (byte) 1 };
		try (AdminClient c = admin()) {
			assertEquals(6037, c.call(AdminClient.packet(6036, 12, fields), 6037).getOpCode());
			// The clone is named name + "b"; both names start with name, so the DAO filter counts
			// two rows.
			Object[] other = fields.clone();
			other[0] = name + "b";
			assertEquals(6037, c.call(AdminClient.packet(6036, 12, other), 6037).getOpCode());
			assertEquals("each new activity gets its own row", 2,
					new CqActivityDao().loadAll().stream().filter(a -> a.getName().startsWith(name)).count());
			// The second activity is removed at once, so only the first remains for the rest of
			// the test.
			assertEquals(6041, c.call(AdminClient.packet(6040, 16, other[0]), 6041).getOpCode());
			Packet twice = c.call(AdminClient.packet(6036, 13, fields), 6037);
			assertEquals("a second activity of that name is refused", OpCode.ADMIN_ERROR, twice.getOpCode());
			assertEquals(13, twice.getInt());
			assertEquals(6036, twice.getShort());
			// A new activity is listed with both flags 0 until 6038 enables it.
			assertEquals("0 0", activity(c, name));
			try {
				Packet on = c.call(AdminClient.packet(6038, 14, name, (byte) 1), 6039);
				assertEquals(6039, on.getOpCode());
				assertEquals(14, on.getInt());
				assertEquals(name, on.getString());
				assertEquals(1, on.get());
				// The reply to 6038 comes before the activity starts, so the flags are polled.
				assertEquals("1 1", awaitActivity(c, name, "1 1"));

				Packet off = c.call(AdminClient.packet(6038, 15, name, (byte) 0), 6039);
				off.getInt();
				off.getString();
				assertEquals(0, off.get());
				assertEquals("0 0", awaitActivity(c, name, "0 0"));
			} finally {
				// Deletes the activity even after a failed assertion, so it does not stay stored.
				assertEquals(6041, c.call(AdminClient.packet(6040, 16, name), 6041).getOpCode());
			}
			assertNull(activity(c, name));
		}
	}

	/** Run by 6026. */
	public static class Ran implements Runnable {
		/**
		 * The field is volatile because run may execute on a server thread while the test reads
		 * the flag on its own thread.
		 */
		static volatile boolean ran;

		public void run() {
			ran = true;
		}
	}

	@Test
	public void reloadAndRun() throws Exception {
		try (AdminClient c = admin()) {
			Packet reloaded = c.call(AdminClient.packet(838, 17, "version"), 839);
			assertEquals(839, reloaded.getOpCode());
			assertEquals(17, reloaded.getInt());
			assertEquals("Reload Success!", reloaded.getString());

			Ran.ran = false;
			assertEquals(6027, c.call(AdminClient.packet(6026, 18, Ran.class.getName()), 6027).getOpCode());
			// Checked right after the 6027 reply, so the class must have run by the time the reply
			// arrives.
			assertTrue(Ran.ran);
			assertEquals(OpCode.ADMIN_ERROR, c.call(AdminClient.packet(6026, 19, "com.xy.NoSuchPatch"), 6027).getOpCode());
		}
	}

	@Test
	public void commandThroughTheAdminProxy() throws Exception {
		HierarchicalConfiguration conf = null;
		for (HierarchicalConfiguration c : ConfigData.getConfiguration().configurationsAt("connections.connection")) {
			if ("admindispatch".equals(c.getString("type"))) {
				conf = c;
			}
		}
		assertNotNull("an admindispatch connection in config.xml", conf);
		AdminProxy proxy = new AdminProxy(conf.getInt("proxy_port"), 0, conf.getString("proxy_password"));
		try {
			// Waits up to 15 s for the server to log in to the proxy before any tool traffic is
			// sent.
			assertTrue("the server logs in to the proxy", proxy.awaitServer(15000));
			// Login and reload go through the proxy's tool port, and the reply still carries
			// serial 20.
			try (AdminClient c = new AdminClient(proxy.getToolPort())) {
				assertEquals(6002, c.login(TestPlayer.unique("gm")).getOpCode());
				Packet reloaded = c.call(AdminClient.packet(838, 20, "version"), 839);
				assertEquals(839, reloaded.getOpCode());
				assertEquals(20, reloaded.getInt());
			}
		} finally {
			// Closed in finally, so the proxy is shut down even when the server never logs in.
			proxy.close();
		}
	}
}
