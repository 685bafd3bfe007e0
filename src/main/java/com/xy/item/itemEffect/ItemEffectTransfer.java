/*
 * Moves a ready player. With mapId 0 the target is a random walkable spot on the current map;
 * otherwise goMap takes them to the target map's revive coordinate. A player who is not ready
 * stays in place, and use returns true either way.
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.service.MapService;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;
import jif.util.ai.PosUtil;

/**
 * 传送
 *
 */
public class ItemEffectTransfer extends ItemEffect{
    int mapId;
    @Override
    public void init(String[] params) {
        mapId = Integer.parseInt(params[1]);
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      if(player.isReady()){
        if(mapId==0){
        	VMap map = player.getMap();
      		//产生一个可走的位置
      		  boolean isSuccess=PosUtil.findRandPos(player);
      		  // If findRandPos fails, a random teleport point from the map template becomes the
      		  // base for expendFindPos with range 3.
      		  if(!isSuccess){
      			//产生一个可走的位置
        		int pos[] = map.getTemplate().getRandomTeleportation();
        		Vector2f basicPos = new Vector2f(pos[0],pos[1]);
        		PosUtil.expendFindPos(3,basicPos,player.getPosition(),map, false);
      		  }
      		// transfer reads the player's x and y after the PosUtil calls have run.
      		player.transfer(player.getX(), player.getY());
        }else{
	        MapService mapService = ServiceContainer.getDefault().get(MapService.class);
	        VMap map = mapService.getMap(mapId);
			int pos[] = map.getTemplate().getReviveCoordinate();
	        player.goMap(mapId, pos[0], pos[1]);
        }
      }
      return true;
    }

}
