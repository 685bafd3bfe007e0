package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.world.player.Player;

public class EnterWorldTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void newRoleEntersItsBirthMap() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			assertEquals(tp.roleId, tp.loginReply.getInt("id"));
			assertEquals(tp.name, tp.loginReply.getString("name"));
			Player p = tp.player();
			assertNotNull(p);
			assertTrue(p.isReady());
			assertEquals(1001, p.getMapId());
		}
	}
}
