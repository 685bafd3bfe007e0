/*
 * Base for item effects: init does nothing and use returns false until a subclass overrides them.
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.player.Player;

public abstract class ItemEffect {
    public void init(String[] params) {
    };
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
        return false;
    };
}
