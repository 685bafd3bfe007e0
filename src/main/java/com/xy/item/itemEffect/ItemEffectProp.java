/*
 * Restores HP or MP by a fixed amount; params[1] gives the property id that picks which, and
 * params[2] gives the amount.
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.player.Player;

/**
 * 道具属性
 *
 */
public class ItemEffectProp extends ItemEffect{
    int propId;
    int value;

    public void init(String[] params) {
        propId = Integer.parseInt(params[1]);
        value = Integer.parseInt(params[2]);
    }

    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
        // Only ids 2 and 4 act. Any other id changes nothing but still returns true, and num is
        // ignored, so value is added once.
        switch(propId){
            case 2://HP
                player.addHp(value, true);
                break;

            case 4://MP
                player.addMp(value, true);
                break;
        }
        return true;
    }
}
