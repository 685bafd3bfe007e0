/*
 * Grants experience of value per item, with value read from params[1].
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.player.Player;

/**
 * 经验
 *
 */
public class ItemEffectExp extends ItemEffect{
    int value;
    @Override
    public void init(String[] params) {
        value = Integer.parseInt(params[1]);
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      // 5 items at value 200 grant 1000 exp in a single addExp call.
      player.addExp(num*value,tx, true);
      return true;
    }

}
