/*
 * Exchanges bag materials for one item at an NPC, both defined by the SpecialringTemplate named by
 * the packet's exchId. Its cost is read as {material item id, count}, and itemId is the reward.
 * The handler checks the material count, at least one free bag slot, and that the reward item can
 * be created. It then removes the materials and adds the item inside one transaction, committing
 * only after both calls return.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.template.SpecialringTemplate;
import com.xy.world.player.Player;

//绫帛换守护
public class NpcFuncSpecialRingExchange implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncSpecialRingExchange.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		int exchangeId = packet.getInt("exchId");
		CqPacket resp = (CqPacket) obj;

		SpecialringTemplate st = (SpecialringTemplate) DataService.instance.getTemplate(SpecialringTemplate.class, exchangeId);
		if (st == null) {
			return false;
		}

		int[] cost = st.getCost();
		int itemId = st.getItemId();
		// Counts by item id regardless of instance, matching the removeGameItemIngoreInstanceId
		// call below.
		int count = player.getBag().getGameItemCount(cost[0]);
		// 材料不足
		if(count < cost[1]){
			player.sendError(packet.getCCode(), D._T(D.npc_0007));
			return false;
		}

		int free = player.getBag().getFreeBagCount();
		if(free < 1){
			player.sendError(packet.getCCode(), D._T(D.npc_0082));
			return false;
		}

		GameItem item = ItemUtil.createGameItem(itemId);
		// Item creation happens before the transaction, so an unknown reward id fails without
		// touching the bag.
		if (item == null) {
			return false;
		}

		PlayerTransaction tx = player.newTransaction("specialringExchange");
		try {
			player.getBag().removeGameItemIngoreInstanceId(cost[0], cost[1], tx, true);
			player.getBag().addGameItem(item, 1, tx, true);

			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			tx.rollback();
			return false;
		}

		player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0083));
		log.info("exchId[{}]gainItem[{}][{}]redToken[{}][{}]", "npcFuncSpecialRingExchange", player, exchangeId, item.getId(), 1, cost[0], cost[1]);
		return true;
	}

}
