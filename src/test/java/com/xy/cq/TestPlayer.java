package com.xy.cq;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import com.xy.ObjectAccessor;
import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/**
 * A client that has logged in a fresh account, created a role and entered the world, as a game
 * client does: 3001 login, 3035 create role, 3005 role login, 3019 in map. Use
 * {@link #ready(int)} for a player that stands READY in its map.
 */
public class TestPlayer implements Closeable {
	/** A client version config.xml knows, in the "ver-channel-clientId" form of the login field. */
	public static final String VERSION = "1.0.0-test-1";

	public final TestClient client;
	public final String account;
	public final String password;
	public final int userId;
	public final String name;
	public int roleId;
	/** The 3005 answer of the last role login. */
	public CqPacket loginReply;

	private TestPlayer(TestClient client, String account, String password, int userId, String name) {
		this.client = client;
		this.account = account;
		this.password = password;
		this.userId = userId;
		this.name = name;
	}

	/** A short name no earlier run has used. */
	public static String unique(String prefix) {
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}

	/** 3001 with the given account; the reply (null when none comes). */
	public static CqPacket login(TestClient client, String account, String password) throws Exception {
		CqPacket p = new CqPacket((short) 3001);
		p.put("uname", account);
		p.put("pwd", password);
		p.put("version", VERSION);
		p.put("model", "test/test");
		p.put("channel", "test");
		p.put("type", "0");
		return client.call(p);
	}

	/** A new client logged in with a new account; no role yet. */
	public static TestPlayer account() throws Exception {
		TestClient client = new TestClient(ServerFixture.playerPort());
		String account = unique("acc");
		CqPacket reply = login(client, account, "pw");
		if (reply == null || reply.getInt("ret") != 1) {
			client.close();
			throw new IllegalStateException("3001 login failed: " + reply);
		}
		return new TestPlayer(client, account, "pw", reply.getInt("userId"), unique("r"));
	}

	/** 3035: creates a role of the given job with the given name; the reply (3035 role list or 3004 error). */
	public CqPacket createRole(String roleName, int job) throws Exception {
		CqPacket p = new CqPacket((short) 3035);
		p.put("serverId", 1);
		p.put("name", roleName);
		p.put("rolePos", 0);
		p.put("job", job);
		p.put("userId", userId);
		client.send(p);
		for (CqPacket r = client.read(); r != null; r = client.read()) {
			if (r.service == 3035 || r.service == 3004 || r.service == 3003) {
				return r;
			}
		}
		return null;
	}

	/** The role id of the named role in a role list answer, or -1. */
	public static int roleIdIn(CqPacket list, String roleName) {
		HashMap<String, Object>[] roles = roles(list);
		for (HashMap<String, Object> role : roles) {
			if (roleName.equals(role.get("name"))) {
				return (Integer) role.get("roleId");
			}
		}
		return -1;
	}

	public static HashMap<String, Object>[] roles(CqPacket list) {
		return list(list, "roleList");
	}

	/** A list field of a packet (e.g. "roleList", "units") as the client parses it. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object>[] list(CqPacket packet, String key) {
		return (HashMap<String, Object>[]) packet.get(key);
	}

	/** 3005: logs the role in; returns the 3005 answer. */
	public CqPacket roleLogin() throws Exception {
		CqPacket p = new CqPacket((short) 3005);
		p.put("serverId", 1);
		p.put("userId", userId);
		p.put("roleId", roleId);
		loginReply = client.call(p);
		return loginReply;
	}

	/** 3019, then waits until the server side player is READY. */
	public void enterMap() throws Exception {
		client.send(new CqPacket((short) 3019));
		long end = System.currentTimeMillis() + 10000;
		while (!isReady()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("player " + roleId + " not ready after 3019");
			}
			Thread.sleep(20);
		}
	}

	private boolean isReady() {
		Player p = player();
		return p != null && p.getSystemState() == Player.SYSTEM_STATE_READY;
	}

	/** A new account with one role of the given job (1-6, JobType), logged in and READY in its map. */
	public static TestPlayer ready(int job) throws Exception {
		TestPlayer tp = account();
		try {
			CqPacket list = tp.createRole(tp.name, job);
			tp.roleId = list == null || list.service != 3035 ? -1 : roleIdIn(list, tp.name);
			if (tp.roleId < 0) {
				throw new IllegalStateException("3035 create role failed: " + list);
			}
			CqPacket reply = tp.roleLogin();
			if (reply == null) {
				throw new IllegalStateException("3005 role login got no answer");
			}
			tp.enterMap();
			return tp;
		} catch (Exception e) {
			tp.close();
			throw e;
		}
	}

	/** A new client logged in to the same account and role (3001, 3005); not yet in its map. */
	public TestPlayer again() throws Exception {
		TestClient c = new TestClient(ServerFixture.playerPort());
		TestPlayer tp = new TestPlayer(c, account, password, userId, name);
		tp.roleId = roleId;
		CqPacket reply = login(c, account, password);
		if (reply == null || reply.getInt("ret") != 1 || tp.roleLogin() == null) {
			c.close();
			throw new IllegalStateException("login again failed: " + reply);
		}
		return tp;
	}

	/** The server side player of this role while it is online (the test runs in the server's JVM). */
	public Player player() {
		return ObjectAccessor.getPlayer(roleId);
	}

	public void close() throws IOException {
		client.close();
	}
}
