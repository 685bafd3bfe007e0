/*
 * Scans map entities for the alive, ready monster nearest to owner, keeping a running
 * squared-distance minimum that starts at the constructor's value, so that value must already be
 * squared. After the visit, getTarget returns the winner or null.
 */
package com.xy.world.ai.impl.condition;

import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIVisitor;
import com.xy.def.GameObjectType;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.MapUnit;

class MyAOIVisitor extends AOIVisitor {

    CombatUnit target = null;
    CombatUnit owner;
    float minDis = 0;

    public MyAOIVisitor(CombatUnit unit, float dis) {
        owner = unit;
        minDis = dis;
    }

    @Override
    protected int visitImplement(AOIEntity source, AOIEntity entity) {
        MapUnit unit = entity.getMapUnit();
        if (unit.getType() == GameObjectType.MONSTER) {
            CombatUnit mon = (CombatUnit) unit;
            if (mon != null && mon.isAlive() && mon.isReady()) {
                float dis = unit.getPosition().distanceSquared(owner.position);
                // The comparison is strict, so a monster at exactly the starting minimum is never
                // taken, and equal distances keep the first one seen.
                if (minDis > dis) {
                    minDis = dis;
                    target = mon;
                }
            }
        }

        // 继续遍历 取最近的怪物
        return 1;
    }

    public CombatUnit getTarget() {
        return target;
    }
}
