/*
 * Calls addDiravle on the player's equipment body once per use, then refreshes the player's
 * properties; params and num are not read.
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.player.Player;

/**
 * 神器耐久
 *
 */
public class ItemEffectDurable extends ItemEffect{

    @Override
    public void init(String[] params) {
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      player.equipmentBody.addDiravle();
      player.refreshProperties(false);
      return true;
    }
}
