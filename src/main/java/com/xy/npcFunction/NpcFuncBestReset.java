/*
 * Rerolls the properties of an equipment item in the player's bag for a token cost taken from
 * ResettingTemplate id 1. The grid, item and instance ids must locate a GameEquip, and the balance
 * must cover the cost. The charge is deducted and committed before propReset runs, so a failed
 * charge leaves the equipment untouched. The bag grid is then synced to the client and the new
 * properties are logged.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.template.ResettingTemplate;
import com.xy.world.player.Player;
import com.xy.world.sync.BagGridSync;

import jif.transaction.NoEnoughValueException;

/**
 * 装备最佳属性替换
 */
public class NpcFuncBestReset implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncBestReset.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instanceId");
		int gridId = packet.getInt("gridId");
		GameItem equip = player.getBag().getGameItem(gridId, itemId, instanceId);
		if (!(equip instanceof GameEquip)) {
			player.sendError(packet.getCCode(), D._T(D.npc_0041));
			return false;
		}
		ResettingTemplate template = (ResettingTemplate) DataService.instance.getTemplate(ResettingTemplate.class, 1);
		// cost[0] is a RewardType code and cost[1] is the amount. This pre-check and a failed
		// deduction send the same npc_0004 error.
		int[] cost = template.getCost();
		int curValue = player.getTokenCurrency(RewardType.getType(cost[0]));
		if (curValue < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0004));
			return false;
		}
		PlayerTransaction tx = player.newTransaction("bestReset");
		try {
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			e.printStackTrace();
			tx.rollback();
			player.sendError(packet.getCCode(), D._T(D.npc_0004));
			return false;
		}

		// propReset returns the new properties as a two-dimensional array, which is only logged
		// through intInt.
		int[][] resetProp = ((GameEquip) equip).propReset();
		player.addSync(new BagGridSync(gridId, itemId, instanceId, 1, (GameEquip) equip, false, true, false, 0));
		player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0042));
		log.info("equipId[{}]redToken[{}][{}]resetProp[{}]", "npcFuncBestReset", player, equip.getId(), cost[0],
				cost[1], log.intInt(resetProp));
		return true;
	}

}
