/*
 * Decides whether a monster has a combat target on the shared blackboard. A stored target is kept
 * while it is alive, ready and on the monster's map; otherwise it is cleared and a new one is
 * sought. The search first tries the head of the monster's threat list, if that unit is within
 * attack distance. If that fails, and the monster is not PASSSIVE and has a skill, the map walks
 * nearby players with the nested VisitPlayer, which writes the first alive, targetable unit onto
 * the blackboard. Success means a target is set when update returns.
 */
package com.xy.world.ai.impl.condition;

import com.xy.ObjectAccessor;
import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIVisitor;
import com.xy.def.MonsterType;
import com.xy.world.ai.tree.BhvBlackboard;
import com.xy.world.ai.tree.abs.BaseCondition;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.GameObject;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;

public class ConFoundTarget extends BaseCondition {
    static class VisitPlayer extends AOIVisitor {

        public Monster monster;
        public BhvBlackboard board;

        @Override
        protected int visitImplement(AOIEntity source, AOIEntity entity) {
            MapUnit unit = entity.getMapUnit();

            if(unit instanceof CombatUnit) {
                CombatUnit cu = (CombatUnit) unit;
                if(cu.isAlive() && cu.ableTarget(monster)) {
                    // Because 2 ends the visit at the first match and 1 keeps it going, the chosen
                    // unit is whichever one the map visits first, not the nearest.
                    board.setTarget((CombatUnit) entity.getMapUnit());
                    // 找到目标 停止遍历
                    return 2;
                }
            }

            return 1;
        }
    }

    /**
     * One visitor is reused across ticks, and update refills its monster and board fields just
     * before each visit.
     */
    VisitPlayer visitPlayer = new VisitPlayer();

    @Override
    public EStatus update() {
        if(this.board.getTarget() != null) {
            if(this.board.getTarget().isAlive() && this.board.getTarget().isReady()
                    && this.board.getTarget().getMap() == this.owner.getMap()){
               return EStatus.Success;
            }
            else { //不满足条件 选择错误 置空目标
                this.board.setTarget(null);
            }
        }

        final Monster monster = (Monster)this.owner;

        //有威胁列表的 选择目标
        if(monster.threatList.getCount() >0) {
            //取最大仇恨值的对象
            GameObjectRef ref = monster.threatList.getThreatAt(0);
            GameObject go = ObjectAccessor.getGameObject(ref);

            /** 如果仇恨不存在，或者目标已死 等 都需要寻找距离最近的攻击目标*/
            if (go != null) {
                CombatUnit unit = (CombatUnit) go;
                // If the head threat is dead or out of attack distance, nothing is set here and
                // the nearby-player search below runs instead.
                if (unit.isAlive() && monster.reachDis(unit, monster.getAttDistance())) {
                    this.board.setTarget(unit);
                }
            }
        }

        //查找附近的玩家
        if(this.board.getTarget() == null) {
            if(monster.getMonsterType() != MonsterType.PASSSIVE) {

                if (monster.getSkill() != null) {
                    this.visitPlayer.monster = monster;
                    this.visitPlayer.board = this.board;
                    monster.getMap().visitPlayer(monster, monster.getX(), monster.getZ(),
                            monster.getTemplate().getDefenceField(), this.visitPlayer);
                }
            }
        }

        return (this.board.getTarget() != null) ? EStatus.Success : EStatus.Failure;
    }
}
