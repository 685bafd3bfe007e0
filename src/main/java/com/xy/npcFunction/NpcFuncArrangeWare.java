/*
 * Sorts the player's warehouse storage, then writes the warehouse's sub data into the response
 * packet. That packet arrives as the third argument, so obj must be a CqPacket.
 */
package com.xy.npcFunction;

import com.xy.item.ware.Ware;
import com.xy.net.CqPacket;
import com.xy.service.WareService;
import com.xy.world.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 仓库整理
 */
public class NpcFuncArrangeWare implements NpcFunc {
	private static final Logger log = LoggerFactory.getLogger(NpcFuncArrangeWare.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		Ware ware = WareService.getInstance().getWareByPlayer(player);
		ware.getStore().arrange();
		CqPacket resp = (CqPacket) obj;
		resp.setData(ware.makeSubData());
		return true;
	}

}
