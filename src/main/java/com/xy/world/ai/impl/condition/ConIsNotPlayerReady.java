/*
 * Succeeds while the player given at construction has not finished loading on the client, and
 * fails once isClientLoadFinish is true. It reads that player, not the tree owner.
 */
package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.player.Player;

public class ConIsNotPlayerReady extends BaseCondition {

    Player player;

    public ConIsNotPlayerReady(Player player) {
        this.player =player;
    }

    @Override
    public EStatus update() {
        return !this.player.isClientLoadFinish() ? EStatus.Success:EStatus.Failure;
    }
}
