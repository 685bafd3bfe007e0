/*
 * Exchanges currency and a list of material items for one new item, using the template chosen by
 * the packet's exchId. Every requirement is checked before anything changes: the currency amount,
 * each material count, at least one free bag slot and a creatable result item. The deductions and
 * the grant then run in one player transaction. Any exception rolls it back and returns false;
 * success sends a fly message and logs the exchange.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.template.HighspecialringTemplate;
import com.xy.world.player.Player;

public class NpcFuncHighSpecialRingExchange implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncHighSpecialRingExchange.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		int exchangeId = packet.getInt("exchId");

		HighspecialringTemplate hst = (HighspecialringTemplate) DataService.instance.getTemplate(HighspecialringTemplate.class,
				exchangeId);

		if (hst == null) {
			return false;
		}
		int[] cost = hst.getCost();
		// costItem holds [item id, count] pairs, and each pair must be covered in the bag before
		// any of them is removed.
		int[][] costItem = hst.getItem();
		int itemId = hst.getItemId();

		// 货币
		int count = player.getTokenCurrency(RewardType.getType(cost[0]));

		if (count < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0005));
			return false;
		}

		// 检查物品
		for (int[] it : costItem) {
			int itemCount = player.getBag().getGameItemCount(it[0]);

			if (itemCount < it[1]) {
				player.sendError(packet.getCCode(), D._T(D.npc_0007));
				return false;
			}
		}

		// 检查包裹
		int free = player.getBag().getFreeBagCount();
		// One free slot is required because exactly one result item is added.
		if (free < 1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0082));
			return false;
		}

		GameItem item = ItemUtil.createGameItem(itemId);
		if (item == null) {
			return false;
		}
		// 改变
		PlayerTransaction tx = player.newTransaction("highSpecialringExchange");

		// Currency, materials and the new item are all changed under tx, so catching any Exception
		// undoes the partial deductions together.
		try {
			// 减货币
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			// 减原料
			for (int[] it : costItem) {
				player.getBag().removeGameItemIngoreInstanceId(it[0], it[1], tx, true);
			}
			// 增物品
			player.getBag().addGameItem(item, 1, tx, true);
			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			tx.rollback();
			return false;
		}

		player.sendFlyMsg(packet.getCCode(), "升级成功！");

		log.info("exchId[{}]gainItem[{}][{}]redItem[{}]redToken[{}][{}]", "npcFuncHighSpecialRingExchange", player, exchangeId,
				item.getId(), 1, log.intInt(costItem), cost[0], cost[1]);
		return true;
	}

}
