/*
 * Exchanges one token currency for a random amount of another currency and/or an item. The
 * CoinexchangeTemplate named by the packet's exchId supplies the cost and points to an
 * ActivityPriceTemplate with the rewards. The deduction and all grants share one transaction that
 * commits only if every step succeeds. Any exception rolls back and returns false without sending
 * an error message.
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
import com.xy.template.ActivityPriceTemplate;
import com.xy.template.CoinexchangeTemplate;
import com.xy.world.player.Player;

import java.util.Random;

/**
 * 货币兑换
 */
public class NpcFuncCoinExchange implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncCoinExchange.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		int exchangeId = packet.getInt("exchId");
		CoinexchangeTemplate ct = (CoinexchangeTemplate) DataService.instance.getTemplate(CoinexchangeTemplate.class,
				exchangeId);
		if (ct == null) {
			return false;
		}
		// cost[0] is a RewardType code and cost[1] is the amount required and deducted.
		int[] cost = ct.getCost();
		int count = player.getTokenCurrency(RewardType.getType(cost[0]));
		if (count < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0005));
			return false;
		}
		ActivityPriceTemplate at = (ActivityPriceTemplate) DataService.instance.getTemplate(ActivityPriceTemplate.class,
				ct.getReward());
		int[] rewardCoins = at.getCoins();
		PlayerTransaction tx = player.newTransaction("coinExchange");
		int rType = 0;
		int rCount = 0;
		int itemId = 0;
		int itemCount = 0;
		try {
			player.decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			// rewardCoins is [type, min, max], and the amount is uniform over min..max inclusive.
			// For example, min 10 and max 20 call nextInt(11), which gives 0..10, so rCount is
			// 10..20. A max below min makes nextInt throw, which rolls back the exchange.
			if (rewardCoins != null && rewardCoins.length > 0) {
				rType = rewardCoins[0];
				int min = rewardCoins[1];
				int max = rewardCoins[2];
				Random rand = new Random();
				rCount = min + rand.nextInt(max - min + 1);
				player.addTokenCurrency(RewardType.getType(rType), rCount, tx, true);
			}
			// rewardItems is [itemId, count]. If createGameItem returns null, the item is skipped
			// while the currency exchange still commits.
			int[] rewardItems = at.getItems();
			if (rewardItems != null && rewardItems.length > 0) {
				itemId = rewardItems[0];
				itemCount = rewardItems[1];
				GameItem item = ItemUtil.createGameItem(itemId);
				if (item != null) {
					player.getBag().addGameItem(item , itemCount, tx, true);
				}
			}
			tx.commit();
		}catch(Exception e){
			e.printStackTrace();
			tx.rollback();
			return false;
		}
		player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0083));
		// A reward kind that the template lacks is logged as zeros.
		log.info("exchId[{}]gainToken[{}][{}]gainItem[{}][{}]", "npcFuncCoinExchange", exchangeId, rType, rCount, itemId,
				itemCount);
		return true;
	}

}
