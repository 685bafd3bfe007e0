/*
 * Checks that the started server answers raw packets on the player port without any login. 10001
 * echoes id and the data fields, 3033 returns the client's time with a positive serverTime, and
 * 3027 returns ct.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void startedServerAnswersOnThePlayerPort() throws Exception {
		assertTrue(CqServer.started);
		try (TestClient client = new TestClient(ServerFixture.playerPort())) {
			CqPacket echo = new CqPacket((short) 10001);
			echo.put("id", 7);
			echo.put("data1", "x");
			echo.put("data5", "five");
			// call skips packets of other services until a 10001 arrives; it gives null after the
			// 10 s read timeout, which assertNotNull catches.
			CqPacket back = client.call(echo);
			assertNotNull(back);
			assertEquals(7, back.getInt("id"));
			assertEquals("x", back.getString("data1"));
			assertEquals("five", back.getString("data5"));

			CqPacket ping = new CqPacket((short) 3033);
			ping.put("time", 1234);
			CqPacket pong = client.call(ping);
			assertNotNull(pong);
			assertEquals(1234, pong.getInt("time"));
			assertTrue(pong.getLong("serverTime") > 0);

			CqPacket sync = new CqPacket((short) 3027);
			sync.put("ct", 55);
			CqPacket synced = client.call(sync);
			assertNotNull(synced);
			assertEquals(55, synced.getInt("ct"));
		}
	}
}
