/*
 * Picks a combat target for a summon and stores it on the blackboard. A stored target survives
 * only while it is alive, ready, on the same map and within view range. Otherwise the summon
 * follows its owner unit: it takes the nearest live entry of the owner's threat list through
 * getAttackTarget, or, if that list is empty, the owner's own attack target when it is in range.
 * Failing those, it falls back on the head of its own threat list within attack distance, or, when
 * that list is empty, on the nearest monster found by MyAOIVisitor. When nothing is set, the
 * summon's threat list is cleared and update fails.
 */
package com.xy.world.ai.impl.condition;

import com.xy.ObjectAccessor;
import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.GameObject;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.obj.Summon;
import com.xy.world.obj.ThreatList;

import java.util.Objects;

public class ConSummonFoundTarget extends BaseCondition {

    /**
     * Holds the square of viewDis so range checks can compare against distanceSquared; for
     * example, viewDis 8 gives 64.
     */
    private int viewDisSqr;
    private int viewDis;
    public ConSummonFoundTarget(int viewDis) {
        this.viewDis = viewDis;
        this.viewDisSqr = viewDis * viewDis;
    }

    /**
     * Returns the nearest resolvable entry strictly closer than viewDis, or null. Dead entries
     * are skipped.
     */
    public CombatUnit getAttackTarget(ThreatList threatList) {
        Objects.requireNonNull(threatList);
        CombatUnit minThreat = null;
        // Seeding the minimum with viewDisSqr means a unit is kept only when its squared distance
        // beats both the range and every earlier pick, so ties keep the earlier entry.
        float minDis = viewDisSqr;
        int count = threatList.getCount();
        for (int i = 0; i < count; ++i) {
            GameObjectRef ref = threatList.getThreatAt(i);
            GameObject threat = ObjectAccessor.getGameObject(ref);
            if (threat != null && ((CombatUnit) threat).isAlive()) {
                CombatUnit unit = (CombatUnit) threat;
                float dis = unit.getPosition().distanceSquared(owner.position);
                if (minDis > dis) {
                    minDis = dis;
                    minThreat = unit;
                }
            }
        }

        return minThreat;
    }

    @Override
    public EStatus update() {
        // Unlike ConFoundTarget, a kept target must also stay within view range, not just alive,
        // ready and on the same map.
        if (this.board.getTarget() != null) {
            float dis = this.board.getTarget().getPosition().distanceSquared(this.owner.getPosition());
            if (this.board.getTarget().isAlive() && this.board.getTarget().isReady()
                    && this.board.getTarget().getMap() == this.owner.getMap() && dis < this.viewDisSqr) {
                return EStatus.Success;
            }

            this.board.setTarget(null);
        }

        Summon summon = (Summon) this.owner;

        CombatUnit player = summon.owner;
        Objects.requireNonNull(player);
        CombatUnit attkTarget = null;
        // The owner's threat list takes priority. The owner's current attack target is considered
        // only when that list is empty, and never when that target is the summon itself, matched
        // by reference or by instance id.
        if (player.threatList.getCount() > 0) {
            attkTarget = getAttackTarget(player.threatList);
        } else if (player.atkTarget != null && player.atkTarget != owner &&
                player.atkTarget.getInstanceId() != owner.getInstanceId()) {
            float dis = player.atkTarget.getPosition().distanceSquared(this.owner.getPosition());
            if (dis < this.viewDisSqr) {
                attkTarget = player.atkTarget;
            }
        }

        // If the owner-derived pick fails these checks, attkTarget stays non-null, so the summon's
        // own search below is skipped and update fails.
        if (attkTarget != null && attkTarget.isAlive() && summon.canAttackByCombatMode(attkTarget)) {
            this.board.setTarget(attkTarget);
            return EStatus.Success;
        }

        /** 类似boss的激活AI*/
        if (attkTarget == null) {
            //有威胁列表的 选择目标
            if (summon.threatList.getCount() > 0) {
                //取最大仇恨值的对象
                GameObjectRef ref = summon.threatList.getThreatAt(0);
                GameObject go = ObjectAccessor.getGameObject(ref);

                if (go != null) {
                    attkTarget = (CombatUnit) go;
                    if (attkTarget.isAlive() && summon.canAttackByCombatMode(attkTarget)
                            && summon.reachDis(attkTarget, summon.getAttDistance())) {
                        this.board.setTarget(attkTarget);
                    }
                }
            } else {
                    /// 寻找最近的怪物
                    MyAOIVisitor maoiv = new MyAOIVisitor(owner, viewDisSqr);
                    summon.getMap().visitRange(summon, summon.getX(), summon.getZ(), viewDis, maoiv);
                    attkTarget = maoiv.getTarget();
                    if (attkTarget != null && attkTarget.isAlive() && attkTarget.isReady()) {
                        this.board.setTarget(attkTarget);
                    }
            }
        }

        if (this.board.getTarget() == null) {
            //清空召唤兽仇恨列表
            summon.threatList.clear();
            return EStatus.Failure;
        }

        return EStatus.Success;
    }
}
