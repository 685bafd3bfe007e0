/*
 * Puts the player's warehouse contents on the response as sub-data. It then logs every occupied
 * grid as "id|count" entries joined by semicolons; for example, item 1001 x3 and item 1002 x1 give
 * "1001|3;1002|1".
 */
package com.xy.npcFunction;

import com.xy.item.GameItem;
import com.xy.item.bag.BagGrid;
import com.xy.item.ware.Ware;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.service.NpcService;
import com.xy.service.WareService;
import com.xy.world.player.Player;

import java.util.List;

/**
 * 功能:获得所有仓库物品
 */
public class NpcFuncGetAllItemWare implements NpcFunc{
	
	private static final LogDecorator log =new LogDecorator(NpcService.class);
	
	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		CqPacket resp = (CqPacket) response;
		
		if(player==null)return false;
		
		Ware ware = WareService.getInstance().getWareByPlayer(player);
		
		resp.setData(ware.makeSubData());
		
		List<BagGrid> grid = ware.getStore().getGrids();
		StringBuilder sb = new StringBuilder();
		for (BagGrid bg : grid) {
			GameItem item = bg.getItem();
			if(item!=null){
				sb.append(";"+bg.getItem().getId()+"|"+bg.getCount());
			}
		}
		if(sb.length()>0){
			// Each entry is appended with a leading ";", so dropping the first character leaves
			// separators only between entries; an empty warehouse logs an empty string.
			sb.deleteCharAt(0);
		}
		
		log.info("store[{}]", "npcFuncGetAllItemWare", player, sb.toString());

		return true;
	}

}
