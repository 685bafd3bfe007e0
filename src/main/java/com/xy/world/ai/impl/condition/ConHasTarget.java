/*
 * Succeeds whenever the blackboard holds any target, without checking whether it is alive, ready
 * or on the owner's map.
 */
package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;

public class ConHasTarget extends BaseCondition {

    @Override
    public EStatus update() {
        return (this.board.getTarget() != null) ? EStatus.Success : EStatus.Failure;
    }
}
