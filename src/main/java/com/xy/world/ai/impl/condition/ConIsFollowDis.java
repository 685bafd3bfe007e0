/*
 * Tests a summon's distance to its owner unit, giving Success when reachDis says it is within
 * followDis, or the reverse when built with negation.
 */
package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.Summon;

/**
 * 召唤兽检测跟随思路
 */
public class ConIsFollowDis extends BaseCondition {

    float followDis = 0;

    public ConIsFollowDis(float folDis,boolean isNegation) {
       followDis = folDis;
       setNegation(isNegation);
    }

    @Override
    public EStatus update() {
        // The cast requires the tree owner to be a Summon; any other unit throws
        // ClassCastException.
        Summon summon = (Summon)this.owner;
        if(isNegation())
            return this.owner.reachDis(summon.owner,this.followDis) ? EStatus.Failure:EStatus.Success;
        else
            return this.owner.reachDis(summon.owner,this.followDis) ? EStatus.Success:EStatus.Failure;
    }
}
