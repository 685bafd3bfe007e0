/*
 * Applies a buff when the item is used, with the buff id read from params[1] and the effect rate
 * from params[2] by init.
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.buff.Buff;
import com.xy.world.player.Player;

/**
 * 激活Buff道具
 *
 */
public class ItemEffectBuff extends ItemEffect{
    int buffId;
    int effectRate;
    @Override
    public void init(String[] params) {
        buffId = Integer.parseInt(params[1]);
        effectRate = Integer.parseInt(params[2]);
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      // num is ignored, so one use adds the buff once and sets the rate on the Buff that addBuff
      // returns.
      Buff buff = player.addBuff(buffId);
      buff.setEffectRate(effectRate);
      return true;
    }
}
