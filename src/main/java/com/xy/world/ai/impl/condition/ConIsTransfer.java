/*
 * Succeeds when a summon and its owner unit are on different maps or farther apart than the
 * template's transport distance, clearing the summon's threats and blackboard target first.
 */
package com.xy.world.ai.impl.condition;

import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.Summon;

/**
 * 召唤兽是否传送
 */
public class ConIsTransfer extends BaseCondition {
    public ConIsTransfer() {
    }

    @Override
    public EStatus update() {

        final Summon summon = (Summon)this.owner;
        float dis = owner.getPosition().distanceSquared(summon.owner.position);
        float limitDis = summon.getTemplate().getTransport();
        // The limit is squared so it can be compared with distanceSquared directly; for example, a
        // transport of 10 gives 100, so a gap of 11 (121) triggers.
        limitDis *= limitDis;
        if(summon.getMap().getId() != summon.owner.getMap().getId() || dis > limitDis) {
            summon.threatList.clear();
            this.board.setTarget(null);
            return EStatus.Success;
        }

        return EStatus.Failure;
    }
}
