package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;

public class ConIsNotSameMap extends BaseCondition {

    CombatUnit target;
    public ConIsNotSameMap(CombatUnit target) {
        this.target = target;
    }

    @Override
    public EStatus update() {
        // Maps are compared by id. Success when the map ids differ.
        boolean rst = this.target.getMap().getId() != this.owner.getMap().getId();
        return rst ?  EStatus.Success:EStatus.Failure;
    }
}
