/*
 * Moves an item from the player's warehouse into the bag through WareService, using the packet's
 * item id, instance id, count and grid id. On success the response gets an "inWare" list holding
 * one entry with that grid id, and the move is logged. The handler returns true whether or not the
 * move succeeded.
 */
package com.xy.npcFunction;

import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.service.WareService;
import com.xy.world.player.Player;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpcFuncMoveToBag implements NpcFunc {

	private static final Logger log = LoggerFactory.getLogger(NpcFuncMoveToBag.class);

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

		boolean isSuccess = ws.moveItemToBag(player, itemId, count, instanceId, gridId);

		if (isSuccess) {

			ArrayList<SubData> sdList = new ArrayList<SubData>();
			SubData sd = new SubData();
			sd.put("gridId", gridId);
			sdList.add(sd);

			resp.put("inWare", sdList);

			log.info("[WARE-TO-BAG]PLAYERID[" + player.getId() + "]ITEMID[" + itemId + "]COUNT[" + count + "]");
		}

		return true;
	}

}
