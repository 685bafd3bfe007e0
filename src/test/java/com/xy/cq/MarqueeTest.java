package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.net.CqPacket;

/**
 * Broadcasts: a player's login raises the online notice (announcement 4, marquee channel),
 * which the marquee thread sends as 3187 to every online player.
 */
public class MarqueeTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void loginNoticeReachesOnlinePlayersAsMarquee() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(3)) {
			CqPacket marquee;
			do {
				marquee = a.client.await(3187);
			} while (marquee != null && !marquee.getString("annon").contains(b.name));
			assertTrue("no marquee about " + b.name, marquee != null);
			assertEquals("Mage " + b.name + " is online", marquee.getString("annon"));
			assertEquals(1, marquee.getInt("type"));
		}
	}
}
