/*
 * Opens fresh connections to the shared server's player port and checks login answers: ret, userId
 * and err for a wrong password, and a 3003 message or a refusal for client versions. It also
 * checks registration, a duplicate name and the checks on phone and e-mail.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;

/** 3001 account login and 3002 registration on the player port. */
public class LoginTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	private static TestClient client() throws Exception {
		return new TestClient(ServerFixture.playerPort());
	}

	@Test
	public void loginAnswersUserIdAndRefusesAWrongPassword() throws Exception {
		String account = TestPlayer.unique("acc");
		try (TestClient a = client(); TestClient b = client()) {
			// The first login with a new account succeeds. A later login on another connection
			// with a different password gets ret 0, userId -1 and err 201.
			CqPacket ok = TestPlayer.login(a, account, "secret");
			assertEquals(1, ok.getInt("ret"));
			assertTrue(ok.getInt("userId") > 0);

			CqPacket refused = TestPlayer.login(b, account, "wrong");
			assertNotNull("a wrong password gets an answer", refused);
			assertEquals(0, refused.getInt("ret"));
			assertEquals(-1, refused.getInt("userId"));
			assertEquals(201, refused.getInt("err"));
		}
	}

	@Test
	public void unknownAndRefusedClientVersions() throws Exception {
		try (TestClient c = client()) {
			// This version gets a 3003 message instead of a login answer; the older one below gets
			// a 3001 answer with ret 0 and a text err.
			c.send(login(TestPlayer.unique("acc"), "9.9.9-test-1"));
			CqPacket msg = c.await(3003);
			assertNotNull(msg);
			assertEquals("无效的客户端版本", msg.getString("msg"));

			CqPacket refused = c.call(login(TestPlayer.unique("acc"), "0.9.0-test-1"));
			assertEquals(0, refused.getInt("ret"));
			assertEquals("This client version is no longer supported, please update", refused.getString("err"));
		}
	}

	private static CqPacket login(String account, String version) {
		// Password "pw" and type "0" are fixed; only account and version vary.
		CqPacket p = new CqPacket((short) 3001);
		p.put("uname", account);
		p.put("pwd", "pw");
		p.put("version", version);
		p.put("model", "test/test");
		p.put("channel", "test");
		p.put("type", "0");
		return p;
	}

	@Test
	public void registeredAccountLogsInWithItsPasswordOnly() throws Exception {
		String account = TestPlayer.unique("reg");
		try (TestClient c = client(); TestClient right = client(); TestClient wrong = client()) {
			CqPacket done = c.call(reg(account, "13800000000", "t@example.org"));
			assertNotNull("a registration gets an answer", done);
			assertEquals(1, done.getInt("ret"));
			// the same name again is refused by the account server once the first one is in
			c.send(reg(account, "13800000000", "t@example.org"));
			CqPacket taken = c.await(3003);
			assertNotNull("a taken name gets an error", taken);

			// Logs in with the password reg sends, and gets the same userId the registration
			// returned.
			CqPacket in = TestPlayer.login(right, account, "regpw");
			assertEquals(1, in.getInt("ret"));
			assertEquals(done.getInt("userId"), in.getInt("userId"));
			assertEquals(0, TestPlayer.login(wrong, account, "other").getInt("ret"));

			// a bad phone gets one error, with its text (the pong comes next); so does a bad e-mail
			c.send(reg(TestPlayer.unique("reg"), "123", "t@example.org"));
			// The 3033 pong sent after the bad phone must be the very next packet after the error,
			// which shows only one 3003 came.
			c.send(Npcs.req(3033, "time", 1));
			assertEquals("Invalid phone number", c.await(3003).getString("msg"));
			assertEquals(3033, c.read().service);
			c.send(reg(TestPlayer.unique("reg"), "13800000000", "t"));
			assertEquals("Invalid e-mail address", c.await(3003).getString("msg"));
		}
	}

	private static CqPacket reg(String account, String phone, String email) {
		// The password is fixed to "regpw"; name, phone and e-mail come from the caller.
		return Npcs.req(3002, "uname", account, "pwd", "regpw", "version", TestPlayer.VERSION, "realname", "Test",
				"model", "test/test", "idcardno", "1", "phone", phone, "email", email);
	}
}
