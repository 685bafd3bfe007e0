/*
 * Rolls a drop group once for each used item, with the group id read from params[1].
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.dropgroup.DropUtil;
import com.xy.world.player.Player;

/**
 * 掉落
 *
 */
public class ItemEffectDrop extends ItemEffect{
    int dropGroupId;
    @Override
    public void init(String[] params) {
        dropGroupId = Integer.parseInt(params[1]);
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
        // Each pass is a separate roll in the same transaction, so 3 items give 3 independent
        // drops.
        for(int i=0;i<num;i++)
            DropUtil.dropGroup(player, null, dropGroupId,tx);
        return true;
    }

}
