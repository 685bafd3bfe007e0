/*
 * Sells a stack of bag items to an NPC for silver. The request is refused when itemId is -1, when
 * num is not positive, when the item is unknown, when its template bind flag is 1, or when the bag
 * lacks the item in that count. The total price is computed in long; silver is added and the items
 * are removed in one transaction. On success the response carries tradeInfo with the token type,
 * the silver before and after, and the sold count.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.template.StditemsTemplate;
import com.xy.world.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能：出售给NPC物品
 */
public class NpcFuncSaleItem implements NpcFunc {
	private static final Logger log = LoggerFactory.getLogger(NpcFuncSaleItem.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		CqPacket resp = (CqPacket) response;
		int itemId = packet.getInt("itemId");
		int num = packet.getInt("num");
		int instanceId = packet.getInt("instanceId");

		if (itemId == -1 || num <= 0) {
			return false;
		}

		StditemsTemplate itemTemplate = (StditemsTemplate) DataService.instance.getTemplate(StditemsTemplate.class, itemId);
		if (itemTemplate == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0033));
			return false;
		}

		if (itemTemplate.getBind() == 1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0034));
			return false;
		}

		SubData tradeInfo = new SubData();

		// 获取相应每个物品
		GameItem item = player.getBag().getGameItem(itemId, num);

		if (item == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0035));
			return false;
		}

		// Multiplying in long makes overflow detectable: price 50000 times num 50000 is
		// 2500000000, which is above Integer.MAX_VALUE, so the sale is refused instead of wrapping
		// to a negative int.
		long totalPrice = (long) itemTemplate.getPrice() * num;
		if (totalPrice < 0 || totalPrice > Integer.MAX_VALUE) {
			return false;
		}

		// 对玩家进行增减银币 delItem

		PlayerTransaction tx = player.newTransaction("saleItem");
		boolean add = false;

		int token = 0;

		RewardType type = RewardType.SLIVER;

		// 出售前银币
		token = player.getTokenCurrency(type);

		try {
			// 计算所获得的银币 price*num
			int sumPrice = (int) totalPrice;

			// Silver is credited before the items are removed; if removal throws, the rollback
			// undoes the credit as well.
			player.getTokenManager().addTokenCurrency(type, sumPrice, tx, false);
			tradeInfo.put("tokenType", type.getValue());
			tradeInfo.put("preValue", token);

			player.getBag().removeGameItem(itemId, instanceId, num, tx, false);
			tradeInfo.put("saleNum", num);
			tx.commit();
			add = true;
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}

		// tradeInfo is attached only after a commit; a failed sale still returns true with no
		// tradeInfo on the response.
		if (add != false) {
			// 出售后银币
			token = player.getTokenCurrency(type);
			tradeInfo.put("curValue", token);
			resp.put("tradeInfo", tradeInfo);
		}

		log.info("[PLAYERITEMID]" + itemId + "[PLAYERITEMCOUNTPRE]" + player.getBag().getGameItemCount(itemId));

		return true;
	}
}
