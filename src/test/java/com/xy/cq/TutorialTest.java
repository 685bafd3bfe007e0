/*
 * Checks that a new level-1 role receives notice 1's text as 3003, that buttons 3184 and 3185
 * pressed in field 1002 each send it back to map 1001, and that a relogged level-2 role gets no
 * welcome.
 */
package com.xy.cq;

import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.data.DataService;
import com.xy.net.CqPacket;
import com.xy.template.NoticeTemplate;

/**
 * Tutorial: the welcome notice of a new level-1 role, and the notice buttons 3184 (jump of
 * notice 1) and 3185 (home, the born point of Playerinit job+6).
 */
public class TutorialTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void newRoleIsWelcomedAndTheNoticeButtonsSendItToTown() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			String welcome = ((NoticeTemplate) DataService.instance.getTemplate(NoticeTemplate.class, 1)).getDesc();
			// The expected text is read from notice template 1.
			assertEquals(welcome, tp.client.await(3003).getString("msg"));

			toField(tp);
			tp.client.send(req(3184));
			assertEquals(1001, tp.client.await(3132).getInt("currentMapId"));
			// The map change 3132 comes before the button's own answer, which carries type 0.
			assertEquals(0, tp.client.await(3184).getInt("type"));
			tp.enterMap();

			toField(tp);
			tp.client.send(req(3185));
			assertEquals(1001, tp.client.await(3132).getInt("currentMapId"));
			CqPacket home = tp.client.await(3185);
			assertEquals(0, home.getInt("type"));
			assertEquals(1, home.getInt("npcId"));
			tp.enterMap();

			// past level 1 the welcome is not sent again
			cheat(tp, "lev 2");
			TestClient c = Npcs.relog(tp, tp.client);
			try {
				// 3033 serves as an end marker: every packet read before its answer must not be
				// 3003, so the relogged login carried no welcome.
				c.send(req(3033, "time", 2));
				for (CqPacket p = c.read(); p.service != 3033; p = c.read()) {
					assertNotEquals(3003, p.service);
				}
			} finally {
				c.close();
			}
		}
	}

	static void toField(TestPlayer tp) throws Exception {
		// The cheat moves the role to field 1002, and enterMap makes it ready there before the
		// button is pressed.
		cheat(tp, "gomap 1002");
		assertEquals(1002, tp.player().getMapId());
		tp.enterMap();
	}
}
