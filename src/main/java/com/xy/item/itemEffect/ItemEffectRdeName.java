/*
 * Lowers the PK value for the player's instance id through PlayerUtil, passing Integer.MAX_VALUE
 * as the amount; params and num are unused.
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.player.Player;
import com.xy.world.player.PlayerUtil;

/**
 * 去恶名
 *
 */
public class ItemEffectRdeName extends ItemEffect{

    @Override
    public void init(String[] params) {
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      PlayerUtil.decPkValue(player.getInstanceId(), Integer.MAX_VALUE);
      return true;
    }
}
