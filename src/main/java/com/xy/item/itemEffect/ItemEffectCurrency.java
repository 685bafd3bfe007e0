/*
 * Credits a currency to the player at value times the used count and shows a floating message with
 * the amount and the currency name. It also fires event 508 when the currency is prestige.
 */
package com.xy.item.itemEffect;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.world.player.Player;

import java.text.MessageFormat;

import jif.event.EventManager;

/**
 * 货币
 *
 */
public class ItemEffectCurrency extends ItemEffect{
    /**
     * Stays NONE until init maps params[1] through RewardType.getType.
     */
    RewardType type = RewardType.NONE;
    int value;
    @Override
    public void init(String[] params) {
        type = RewardType.getType(Integer.parseInt(params[1]));
        value = Integer.parseInt(params[2]);
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
        // The amount scales with num; value 100 and num 3 credit and report 300.
        player.addTokenCurrency(type, value*num,tx,true);
        String msg = MessageFormat.format(D._T(D.item_0009), new Object[] { value*num, RewardType.getName(type) });
        player.sendFlyMsg(3004, msg);
        if(type.getValue() == RewardType.PRESTIGE.getValue()){
        	EventManager.getDefault().fireEvent(player, 508);
        }
        return true;
    }

}
