/*
 * Forwards the purchase packet and the player's session to ItemService.buyItem and returns true
 * regardless. Success or failure is reported to the client by that service, not by this return
 * value.
 */
package com.xy.npcFunction;

import com.xy.net.CqPacket;
import com.xy.service.ItemService;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 商店购买
 */

public class NpcFuncBuyItem implements NpcFunc {
	private static final Logger log = LoggerFactory.getLogger(NpcFuncBuyItem.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		ItemService itemService = ServiceContainer.getDefault().get(ItemService.class);
		itemService.buyItem(packet, player.getSession());
		return true;
	}

}
