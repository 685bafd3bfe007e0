/*
 * Uses reachDis to test whether the owner is within dis of the blackboard target, giving Success
 * when in reach. When negation is set at construction the result is flipped, so it succeeds when
 * the target is out of reach.
 */
package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;

public class ConIsDis extends BaseCondition {
    float dis;

    public ConIsDis(float dis,boolean isNegation)
    {
        this.dis = dis;
        setNegation(isNegation);
    }

    @Override
    public EStatus update() {
        if(isNegation())
            return this.owner.reachDis(this.board.getTarget(),this.dis) ? EStatus.Failure:EStatus.Success;
        else
            return this.owner.reachDis(this.board.getTarget(),this.dis) ? EStatus.Success:EStatus.Failure;
    }
}
