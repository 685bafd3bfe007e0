/*
 * Revives the player at max HP, transfers them to their current x and z, and puts the item on the
 * cooldown read from params[1].
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.player.Player;

/**
 * 重生
 *
 */
public class ItemEffectRelive extends ItemEffect{
    int cd;
    @Override
    public void init(String[] params) {
        cd = Integer.parseInt(params[1]);
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      player.relive(player.getMaxHp());
      player.transfer(player.getX(), player.getZ());
      item.setCoolTime(cd);
      // Returns false even though all three steps have already run.
      return false;
    }
}
