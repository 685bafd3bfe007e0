/*
 * Succeeds once the blackboard target is no longer alive; a target must be set first, or isAlive
 * is called on null.
 */
package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;

public class ConIsTargetDead extends BaseCondition {
    public ConIsTargetDead() {
    }

    @Override
    public EStatus update() {
        return this.board.getTarget().isAlive() ? EStatus.Failure:EStatus.Success;
    }
}
