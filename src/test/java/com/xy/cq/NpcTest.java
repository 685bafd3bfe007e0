package com.xy.cq;

import static com.xy.cq.Npcs.cheat;
import static com.xy.cq.Npcs.grid;
import static com.xy.cq.Npcs.req;
import static com.xy.cq.Npcs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.bag.Bag;
import com.xy.item.bag.BagGrid;
import com.xy.item.ware.WareDAO;
import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/**
 * NPC functions through 3147, the NPC shop and recycling, and the warehouse (NPCs 17001-17012 near the town birth point,
 * 22201-22202 at 80,80 and 84,80, out of its view).
 */
public class NpcTest {
	static final int MERCHANT = 17001, RECYCLER = 17002, ENHANCER = 17004, KEEPER = 17006, EXCHANGER = 17007,
			ELDER = 17008, STEWARD = 17009, SHRINE = 17010, GATEKEEPER = 17012, HERALD = 22201, MASTER = 22202;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void npcFunctionsRunThroughTheDispatcher() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			Bag bag = p.getBag();
			// an NPC without sub-functions only talks
			assertNotNull(tp.client.call(req(3147, "npcId", ELDER, "funcId", 1)));
			// the recycler fails with nothing to hand in
			assertEquals(D._T(D.npc_0081), toast(tp, req(3147, "npcId", RECYCLER, "funcId", 1, "recoverId", 17001)));
			// 100 gold for 50 silver and 2 potions; the diamond exchange is refused
			assertEquals(D._T(D.npc_0083), toast(tp, req(3147, "npcId", EXCHANGER, "funcId", 1, "exchId", 17001)));
			assertEquals(900, p.getTokenCurrency(RewardType.GOLD));
			assertEquals(50, p.getTokenCurrency(RewardType.SLIVER));
			assertEquals(7, bag.getGameItemCount(1001));
			assertEquals(D._T(D.npc_0005), toast(tp, req(3147, "npcId", EXCHANGER, "funcId", 1, "exchId", 17002)));
			// two silk for a guard ring; the reward and god-domain NPCs take the rest for god points
			cheat(tp, "item 17003 5");
			assertEquals(D._T(D.npc_0083), toast(tp, req(3147, "npcId", EXCHANGER, "funcId", 2, "exchId", 17001)));
			assertEquals(1, bag.getGameItemCount(17004));
			assertEquals(D._T(D.npc_0001), toast(tp, req(3147, "npcId", STEWARD, "funcId", 1, "recoverId", 17002)));
			assertEquals(6, p.getTokenCurrency(RewardType.GODPOINT));
			cheat(tp, "item 17003 1");
			assertEquals(D._T(D.npc_0001), toast(tp, req(3147, "npcId", SHRINE, "funcId", 1, "recoverId", 17002)));
			assertEquals(8, p.getTokenCurrency(RewardType.GODPOINT));
			cheat(tp, "item 17003 1");
			assertEquals(D._T(D.npc_0001), toast(tp, req(3151, "npcId", SHRINE, "recoverId", 17002)));
			assertEquals(10, p.getTokenCurrency(RewardType.GODPOINT));
			// the warehouse's MoveToBag (1203) and the enhancer's LuckEquep (504) functions
			tp.client.call(req(3147, "npcId", KEEPER, "funcId", 1));
			BagGrid ring = grid(bag, 17004);
			CqPacket ware = tp.client.call(req(3147, "npcId", KEEPER, "funcId", 2, "itemId", 17004,
					"instanceId", ring.getItem().getInstanceId(), "count", 1, "gridId", ring.id));
			HashMap<String, Object> stored = ((HashMap<String, Object>[]) ware.get("inWare"))[0];
			assertNull(grid(bag, 17004));
			tp.client.call(req(3147, "npcId", KEEPER, "funcId", 3, "itemId", 17004,
					"instanceId", (Integer) stored.get("instId"), "count", 1, "gridId", (Integer) stored.get("gridId")));
			assertEquals(1, bag.getGameItemCount(17004));
			assertEquals(D._T(D.npc_0045), toast(tp, req(3147, "npcId", ENHANCER, "funcId", 4, "place", 4, "luckId", 17001)));
			assertEquals(1, p.getEquipmentBody().getEquipment(4).luckValue);
			// the herald's prestige ranks (2) and the skill master's rank-up of the slash (1001) for 100 gold
			tp.client.send(req(3133, "x", 82, "z", 78, "a", 0, "s", 1));
			assertEquals(0, tp.client.call(req(3147, "npcId", HERALD, "funcId", 1)).getInt("myPrestige"));
			tp.client.send(req(3147, "npcId", MASTER, "funcId", 1, "fourId", 22201));
			assertEquals(102, tp.client.await(3088).getInt("curSkiId"));
			assertEquals(900 - 10 - 100, p.getTokenCurrency(RewardType.GOLD));
			// the gatekeeper's teleport sends the player to the fields
			tp.client.send(req(3133, "x", 48, "z", 54, "a", 0, "s", 1));
			tp.client.send(req(3147, "npcId", GATEKEEPER, "funcId", 1));
			assertNotNull(tp.client.await(3132));
			assertEquals(1002, p.getMapId());
		}
	}

	@Test
	public void dispatchedRefiningWithoutItsDiamondsLeavesTheWeapon() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			GameEquip sword = tp.player().getEquipmentBody().getEquipment(4);
			assertEquals(D._T(D.npc_0005), toast(tp, req(3147, "npcId", ENHANCER, "funcId", 3, "refiningId", 17002,
					"instanceId", sword.getInstanceId())));
			assertEquals(1, sword.greatPropValue[0]);
		}
	}

	@Test
	public void shopSellsBuysAndRecyclesForCurrency() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(1)) {
			Player p = tp.player();
			Bag bag = p.getBag();
			CqPacket list = tp.client.call(req(3148, "npcId", MERCHANT));
			assertEquals(2, ((HashMap<String, Object>[]) list.get("goodsList")).length);
			// potions cost silver the new player lacks
			assertEquals(D._T(D.buy_0003), toast(tp, req(3149, "npcId", MERCHANT, "goodsId", 17001, "num", 1)));
			// unbound ore sells for silver (by 3150, then by the dispatcher's SaleItem 1103), the bound charm is refused
			assertNotNull(tp.client.call(req(3150, "npcId", MERCHANT, "itemId", 3001, "num", 1, "instanceId", -1)));
			CqPacket sold = tp.client.call(req(3147, "npcId", MERCHANT, "funcId", 3, "itemId", 3001, "num", 1, "instanceId", -1));
			assertEquals(4, ((HashMap<String, Object>) sold.get("tradeInfo")).get("curValue"));
			assertEquals(0, bag.getGameItemCount(3001));
			assertEquals(4, p.getTokenCurrency(RewardType.SLIVER));
			cheat(tp, "item 17001 1");
			assertEquals(D._T(D.npc_0034), toast(tp, req(3150, "npcId", MERCHANT, "itemId", 17001, "num", 1, "instanceId", -1)));
			assertEquals(1, bag.getGameItemCount(17001));
			// a full bag refuses the ore
			cheat(tp, "item 17101 37");
			assertEquals(D._T(D.buy_0001), toast(tp, req(3149, "npcId", MERCHANT, "goodsId", 17002, "num", 1)));
			// the swords are recycled for 7 silver each, then a potion is bought
			assertEquals(D._T(D.npc_0001), toast(tp, req(3151, "npcId", RECYCLER, "recoverId", 17001)));
			assertEquals(0, bag.getGameItemCount(17101));
			assertEquals(4 + 37 * 7, p.getTokenCurrency(RewardType.SLIVER));
			assertEquals(D._T(D.buy_0009), toast(tp, req(3149, "npcId", MERCHANT, "goodsId", 17001, "num", 1)));
			assertEquals(6, bag.getGameItemCount(1001));
			assertEquals(4 + 37 * 7 - 10, p.getTokenCurrency(RewardType.SLIVER));
		}
	}

	@Test
	public void warehouseKeepsItemsOverRelogs() throws Exception {
		TestPlayer tp = TestPlayer.ready(1);
		TestClient c = tp.client;
		try {
			Bag bag = tp.player().getBag();
			// the merchant keeps no warehouse
			assertEquals(D._T(D.npc_0040), toast(tp, req(3157, "npcId", MERCHANT)));
			assertNotNull(c.call(req(3157, "npcId", KEEPER)));
			// more than the grid holds is refused both ways: nothing moves
			c.send(req(3158, "npcId", KEEPER, "itemId", 1001, "instanceId", -1, "count", 6, "gridId", grid(bag, 1001).id));
			CqPacket stored = c.call(req(3158, "npcId", KEEPER, "itemId", 1001, "instanceId", -1, "count", 5,
					"gridId", grid(bag, 1001).id));
			assertEquals(1001, ((HashMap<String, Object>[]) stored.get("inWare"))[0].get("itemId"));
			assertEquals(0, bag.getGameItemCount(1001));
			assertNotNull(c.call(req(3160, "npcId", KEEPER)));
			// stored over a relog; two taken back, and the rest is still stored after the next one
			c = Npcs.relog(tp, c);
			HashMap<String, Object> kept = ((HashMap<String, Object>[]) c.call(req(3157, "npcId", KEEPER)).get("inWare"))[0];
			assertEquals(5, kept.get("num"));
			c.send(req(3159, "npcId", KEEPER, "itemId", 1001, "instanceId", -1, "count", 6, "gridId", (Integer) kept.get("gridId")));
			assertNotNull(c.call(req(3159, "npcId", KEEPER, "itemId", 1001, "instanceId", -1, "count", 2,
					"gridId", (Integer) kept.get("gridId"))));
			assertEquals(2, tp.player().getBag().getGameItemCount(1001));
			c = Npcs.relog(tp, c);
			kept = ((HashMap<String, Object>[]) c.call(req(3157, "npcId", KEEPER)).get("inWare"))[0];
			assertEquals(3, kept.get("num"));
			assertEquals(3, new WareDAO().getWare(tp.roleId).get(0).getStore().getGameItemCount(1001));
		} finally {
			c.close();
		}
	}
}
