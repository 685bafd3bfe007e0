/*
 * Moves a bag item into a warehouse grid through WareService. On success, the warehouse is read
 * from WareService's cache keyed by player id, and its full sub-data replaces the response data.
 * The handler returns true either way and logs only successful moves.
 */
package com.xy.npcFunction;

import com.xy.item.ware.Ware;
import com.xy.net.CqPacket;
import com.xy.service.WareService;
import com.xy.world.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpcFuncMoveToWare implements NpcFunc {
	private static final Logger log = LoggerFactory.getLogger(NpcFuncMoveToWare.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instanceId");
		int count = packet.getInt("count");
		int gridId = packet.getInt("gridId");

		CqPacket resp = (CqPacket) response;

		WareService ws = WareService.getInstance();

		if (player == null) {
			return false;
		}

		boolean isSuccess = ws.moveItemToWare(gridId, player, itemId, count, instanceId);

		if (isSuccess) {
			Ware ware = WareService.cacheWareMap.get(player.getId());

			resp.setData(ware.makeSubData());

			log.info("[BAG-TO-WARE]PLAYERID[" + player.getId() + "]ITEMID[" + itemId + "]COUNT[" + count + "]");
		}

		return true;
	}
}
