/*
 * Succeeds while the blackboard's adjustingPos flag is false and fails while it is true; that flag
 * is the only state that decides the result.
 */
package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;

public class ConIsNotAdjusting extends BaseCondition {
    @Override
    public EStatus update() {

        if(owner.getInstanceId() == 100000389) {
            int i =0;
        }

        return this.board.isAdjustingPos() ? EStatus.Failure:EStatus.Success;
    }
}
