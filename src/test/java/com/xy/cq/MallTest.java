package com.xy.cq;

import static com.xy.cq.Npcs.req;
import static com.xy.cq.Npcs.toast;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.world.player.Player;

/** The mall lists the goods of shop 1 and sells them for their price. */
public class MallTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void mallListsItsGoodsAndSellsForTheirPrice() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			Set<Object> ids = new HashSet<>();
			for (HashMap<String, Object> g : (HashMap<String, Object>[]) tp.client.call(req(3130)).get("goodsList")) {
				ids.add(g.get("goodsId"));
			}
			assertEquals(true, ids.contains(17011) && ids.contains(17012) && !ids.contains(17001));
			// the scroll costs diamonds the new player lacks; black iron costs 100 gold each
			assertEquals(D._T(D.buy_0003), toast(tp, req(3120, "goodsId", 17012, "num", 1)));
			assertEquals(D._T(D.buy_0002), toast(tp, req(3120, "goodsId", 99999, "num", 1)));
			assertEquals(D._T(D.buy_0009), toast(tp, req(3120, "goodsId", 17011, "num", 2)));
			assertEquals(2, p.getBag().getGameItemCount(3002));
			assertEquals(800, p.getTokenCurrency(RewardType.GOLD));
		}
	}
}
