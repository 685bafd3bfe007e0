/*
 * Runs one cast of an action skill as a timed two-phase state machine, which a caller drives by
 * calling update until it returns true. During the wait phase the skill's pre-cast update receives
 * the elapsed time. Once the start delay has passed, useSkill resolves targets by skill type and
 * shape, updates combat state and runs a CombatContext for each unit hit. Its return value either
 * extends the delay for another cycle or ends the cast. The nested visitors collect units in a
 * sector or rectangle for SkillUtils, and both filter them through isCanAttack.
 */
package com.xy.world.combat;

import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.def.SkillTargetType;
import com.xy.def.SkillType;
import com.xy.map.VMapVisitor;
import com.xy.math.Quaternion;
import com.xy.math.Vector2f;
import com.xy.math.Vector3f;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Summon;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;
import com.xy.world.skill.SkillUtils;

import java.util.ArrayList;
import java.util.Random;

import jif.util.RandomUtil;
import jif.util.Time;

public class Attack
{
    /**
     * Shared by all Attack instances; in this code only the firewall duration roll in useSkill
     * draws from it.
     */
    public static Random random = new Random();

    /**
     * Values for state; changActionState moves from the first to the second and nothing moves it
     * back.
     */
    public static final byte STATE_WAITING = 0;
    public static final byte STATE_ACTION  = 1;

    private byte             state         = STATE_WAITING;

    private ActionSkill      actSkill;
    private Skill            skill;
    private CombatUnit       source;
    private CombatUnit       target;

    private int              startMillis;               // 开始使用技能时间
    private int              startDelayMillis;         // 技能开始延时
    /**
     * Counts the useSkill calls made in the action phase.
     */
    private int              tick;
    /**
     * Grows by each non-negative useSkill result; update ends the attack once Time.currTime
     * reaches startMillis plus this value.
     */
    private int              delayMillis;              // 当前延时时间
    /**
     * Starts at the skill's attack distance and can be replaced by setAttackDis; it bounds the
     * nearest-target searches and range checks in useSkill.
     */
    private float            attackDis;
    /**
     * Elapsed time already reported in the current phase, so each call passes only the new slice;
     * it is reset to 0 when the wait phase ends.
     */
    private int              pastTime      = 0;
    public Vector2f          attackPosition;
    private float            moveDistance;              // 攻击前移动的距离

    /**
     * Incremented after each useSkill cycle that reaches the end of the type switch.
     */
    private int              actIndex      = 0;
    /**
     * Set when useSkill returns a negative value other than -10; after that, updateActionState
     * stops calling useSkill.
     */
    private boolean          isEnd         = false;
    /**
     * Set when a damage calculation reports true or a ground skill is marked trigger-end; update
     * then calls stopSkill and ends the attack.
     */
    private boolean          isStop        = false;

    public float             curMoveDis    = 0;

    /**
     * Both delay fields start at the skill's delay time, so the end of the wait phase and the
     * first action cycle fall due together. The source's atkTarget is set here, before any update
     * runs.
     */
    public Attack(ActionSkill skill, CombatUnit source, CombatUnit target, Vector2f attackPosition)
    {
        this.actSkill = skill;
        this.skill = skill.getSkill();
        this.source = source;
        this.target = target;
        this.startMillis = Time.currTime;
        this.delayMillis = skill.getDelayTime();
        this.startDelayMillis = this.delayMillis;
        this.tick = 0;
        this.attackDis = skill.getSkill().getAttDistance();
        this.attackPosition = attackPosition;
        source.atkTarget = target;
    }

    /**
     * Returns true when the attack is finished. A dead caster ends it first, and a stop request
     * wins over the time check. Example: startMillis 1000 and delay 300. At 1200 the wait phase
     * advances and 1200 < 1300 keeps the attack running. At 1300 the phase switches and useSkill
     * runs; if it returns 0, the deadline stays 1300 and update returns true in that same call.
     */
    public boolean update()
    {
        if (source != null && !source.isAlive())
        {
            return true; // 如果施法人死亡，终止技能
        }

        if (state == STATE_WAITING)
        {
            updateWaitState();
        }
        else if (state == STATE_ACTION)
        {
            if (updateActionState()) // 达到结束状态
            {
                return true;
            }
        }

        if (isStop) // 终止技能
        {
            stopSkill();
            return true;
        }
        // If useSkill had returned 500 in the example above, the deadline moves to 1800 and the
        // next cycle fires then.
        if (Time.currTime >= startMillis + delayMillis)
        {
            return true;
        }
        return false;
    }

    /**
     * Clamps elapsed time to the start delay so skillBeforeUpdate never receives more than the
     * full delay in total, and passes only the part not yet reported. Example: with delay 300,
     * calls at +120 and +350 give slices of 120 and 180. Always returns false; the switch to the
     * action phase happens inside.
     */
    public boolean updateWaitState()
    {
        int _pastTime = Time.currTime - startMillis;
        if (_pastTime > startDelayMillis)
        {
            _pastTime = startDelayMillis;
        }

        skill.skillBeforeUpdate(source, moveDistance, startDelayMillis, _pastTime - pastTime);
        pastTime = _pastTime;

        if (_pastTime >= startDelayMillis)
        {

            // Reset so the action phase measures its own elapsed time from the end of the start
            // delay.
            pastTime = 0;
            changActionState();
        }
        return false;
    }

    /**
     * Fires a useSkill cycle only when the current deadline is reached and the cast has not ended.
     * The slice passed is the time since the start delay ended, minus what was already reported.
     * Returns true only for the -10 result, which ends the attack without waiting for update's
     * time check.
     */
    public boolean updateActionState()
    {
        if (Time.currTime >= startMillis + delayMillis && !isEnd)
        {
            int _pastTime = Time.currTime - (startMillis + startDelayMillis);
            tick++;
            int nextDelay = useSkill(source, target, skill, _pastTime - pastTime);
            if (nextDelay >= 0)
            {
                delayMillis += nextDelay;
            }
            else
            {
                if (nextDelay == -10)
                { // 召唤类技能需要立刻结束并创建召唤兽
                    return true;
                }
                // Any other negative result stops further cycles, and update then ends the attack
                // because the deadline was not extended.
                isEnd = true;
            }
            pastTime = _pastTime;
        }
        return false;
    }

    public void changActionState()
    {
        // The literal 1 equals STATE_ACTION. The first cycle runs right away because delayMillis
        // still equals startDelayMillis.
        state = 1;
        updateActionState();
    }
    
    /**
     * Changes the unit and point used by later cycles; a cycle already inside useSkill works on
     * its own local target.
     */
    public void setTarget(CombatUnit target,Vector2f position)
    {
        this.target = target;
        this.attackPosition = position;
    }

    public void stopSkill()
    {
        
    }
    public CombatUnit getTarget()
    {
        return this.target;
    }
    // 使用技能
    public int useSkill(CombatUnit source, CombatUnit target, Skill skill, int cycleMillis)
    {
        if (source instanceof Player)
        {
            ((Player) source).setLastSkill(skill.getId());
        }
        
        // The safe-area test uses attackPosition rather than the target's own position, and
        // applies only to player targets on a map; it returns 0, so nothing else happens this
        // cycle.
        if(skill.getGroupId() != 104 && skill.getGroupId() != 207 && skill.getEffectTarget() != SkillTargetType.FRIEND && skill.getEffectTarget() != SkillTargetType.SELF)
        {
            if (target != null && attackPosition != null && target.getType() == GameObjectType.PLAYER && target.getMap() != null)
            {
                if (target.getMap().isSafeArea(this.attackPosition.x, this.attackPosition.y))
                {
                    // 安全区内的玩家不受攻击
                    return 0;
                }
            }
        }
        
        skill.resetSkill(this, source, cycleMillis);

        if (skill.getGroupId() == 202 && target != null)
        { // 火墙
            try
            {
                // Duration in milliseconds is 16000 plus 1000 per count drawn between mcMin and
                // mcMin + mcMax. With mcMin 2 and mcMax 3 the bounds are 2 and 5, giving about 18
                // to 21 seconds. If anything throws, the trace is printed and the skill falls
                // through to the normal type handling.
                int duration = 16000 + RandomUtil.getCount(random, source.getMcMin(), source.getMcMin() + source.getMcMax()) * 1000;
                source.getMap().addFirewall(source, skill, duration, DataService.settings.firewall_interval, target.getX(), target.getZ());
                return 0;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        switch (skill.getType())
        {
        case TARGET:
            // ALL and any other effect target keep the target that was passed in, which may be
            // null.
            switch (skill.getEffectTarget())
            {
            case SELF:
                target = source;
                break;
            case FRIEND:
                if (target == null)
                    target = SkillUtils.getNearTarget(source, source.getPosition(), attackDis, skill.getEffectTarget());
                break;
            case ENEMY:
                if (target == null)
                    target = SkillUtils.getNearTarget(source, source.getPosition(), attackDis, skill.getEffectTarget());
                break;
            }

            if (target != null)
            {
                // Distance is measured edge to edge: centres 10 apart with radii 1 and 0.5 give
                // 8.5, which must not exceed attackDis.
                float dis = source.position.distance(target.position) - source.getRadius() - target.getRadius();
                source.overDis(target, attackDis);
                if (dis > attackDis)
                {
                    if (source instanceof Player)
                        ((Player) source).sendError(0, "攻击距离需要达到" + attackDis + "米，目前距离" + dis + "米");
                    // This break leaves the type switch, so an out-of-range attempt still counts
                    // as a cycle and returns 0.
                    break;
                }

                if (isCanAttack(source, target, skill.getEffectTarget()))
                {
                    if (skill.getEffectTarget() == SkillTargetType.ENEMY || skill.getEffectTarget() == SkillTargetType.ALL)
                    {
                        // Players and other units get different combat-state calls before each
                        // damage calculation; ground skills repeat the same pattern.
                        if (source instanceof Player)
                            source.leftCombat(false);
                        else
                            source.enterCombat();
                        if (target instanceof Player)
                            target.leftCombat(false);
                        else
                            target.enterCombat();
                        CombatContext context = new CombatContext(source, target, skill);
                        // A true result from calculateAttack marks the attack for stopping, and
                        // update acts on it after this cycle.
                        if (context.calculateAttack())
                            this.isStop = true;
                    }
                    else
                    {
                        if (target != null)
                        {
                            // Non-hostile target skills apply the skill's buffs before the
                            // calculation runs.
                            target.addBuff(skill.getBuffEffects()); // 加buff
                            CombatContext context = new CombatContext(source, target, skill);
                            if (context.calculateAttack())
                                this.isStop = true;
                        }
                    }
                }
            }
            break;
        case GROUND:
            ArrayList<CombatUnit> result = new ArrayList<CombatUnit>();
            // Caps how many found units are hit; with effectNum 0 no unit is hit.
            int attPeopleSize = skill.getEffectNum();
            if (skill.getType() == SkillType.TARGET && attPeopleSize <= 0)
                attPeopleSize = 1;
            SkillTargetType targetType = skill.getEffectTarget();
            // A shape not listed here leaves result empty, so no unit is hit.
            switch (skill.getAttShape())
            {
            case SINGLE:
                if (targetType == SkillTargetType.SELF)
                    target = source;
                else if (target == null)
                    target = SkillUtils.getNearTarget(source, source.getPosition(), attackDis, targetType);

                // -10 makes updateActionState end the attack at once.
                if (target == null)
                    return -10;

                // With a positive effect scale, units around the target's position are collected
                // instead of the target alone, and no check against attackDis is made.
                if (skill.getEffectScale() > 0)
                    SkillUtils.getTargetList(source, target.getPosition(), skill.getEffectScale(), (float) Math.toRadians(180), result, targetType);
                else
                {
                    float dis = source.position.distance(target.position) - source.getRadius() - target.getRadius();
                    source.overDis(target, attackDis);
                    if (dis < attackDis)
                        result.add(target);
                    else if (source instanceof Player)
                        ((Player) source).sendError(0, "攻击距离需要达到" + attackDis + "米，目前距离" + dis + "米");
                }

                if (attPeopleSize > result.size())
                    attPeopleSize = result.size();
                break;
            case RECT:
                // The rectangle is laid out from the source's position along its facing, sized by
                // the first two shape parameters.
                SkillUtils.getRectList(source, source.getPosition(), source.getDirection(), skill.getShapeParameter()[0], skill.getShapeParameter()[1], result, targetType);
                break;
            case SECTOR:
                // A basic point of 1 centres the sector on the target when there is one, and
                // otherwise on the caster. The second shape parameter is an angle in degrees.
                if (skill.getbasicPoin() == 1 && target != null)
                    attackPosition = target.getPosition();
                else
                    attackPosition = source.getPosition();
                SkillUtils.getTargetList(source, attackPosition, skill.getShapeParameter()[0], (float) Math.toRadians(skill.getShapeParameter()[1]), result, targetType);
                break;
            case CIRCLE:
                // Unlike SECTOR, a circle with no chosen target keeps the current attackPosition,
                // such as the one given to the constructor or setTarget.
                if (skill.getbasicPoin() == 1 && target != null)
                    attackPosition = target.getPosition();
                SkillUtils.getTargetList(source, attackPosition, skill.getShapeParameter()[0], (float) Math.toRadians(360), result, targetType);
                break;
            }

            if (attPeopleSize > result.size())
                attPeopleSize = result.size();

            // Only the first attPeopleSize entries are hit, so list order matters: with effectNum
            // 3 and five units found, entries 0 to 2 are hit.
            if (attPeopleSize > 0 && attPeopleSize <= result.size())
            {
                if (source instanceof Player)
                    source.leftCombat(false);
                else
                    source.enterCombat();

                for (int i = 0; i < attPeopleSize; i++)
                {
                    CombatUnit unit = result.get(i);
                    if (unit instanceof Player)
                        unit.leftCombat(false);
                    else
                        unit.enterCombat();

                    CombatContext context = new CombatContext(source, unit, skill);
                    if (context.calculateAttack())
                        this.isStop = true;
                }

                // A trigger-end skill stops after its first volley that hits at least one unit.
                if (skill.isTriggerEnd())
                {
                    this.isStop = true;
                }
            }

            result.clear();

            // -1 skips the actIndex increment and, through updateActionState, sets isEnd.
            if (this.isStop)
                return -1;
            break;
        case PASSIVE:
            if (target != null)
                target.addBuff(skill.getBuffEffects());
            break;
        case SUMMON:
            // Summon creation ends the attack at once through the -10 result.
            Summon summon = skill.createSummon(source);
            source.addSummon(summon);
            return -10;
        default:
            // Any other skill type throws, and the exception propagates out of update.
            throw new IllegalArgumentException("targetType=" + skill.getType());
        }

        actIndex++;// 使用下一个技能
        return 0;
    }

    public void setAttackDis(float attackDis)
    {
        this.attackDis = attackDis;
    }

    public Skill getSkill()
    {
        return actSkill.getSkill();
    }

    public CombatUnit getSource()
    {
        return source;
    }

    public Vector2f getAttackPosition()
    {
        return attackPosition;
    }

    public void setAttackPosition(Vector2f attackPosition)
    {
        this.attackPosition = attackPosition;
    }

    public float getMoveDistance()
    {
        return moveDistance;
    }

    public void setMoveDistance(float moveDistance)
    {
        this.moveDistance = moveDistance;
    }

    /**
     * A unit may target itself only with SELF or FRIEND skills. Otherwise both units must share a
     * map and the target must be visible and alive before the target's own canBeAttack decides.
     * Because of this order, canBeAttack is never reached for a dead or invisible unit.
     */
    public static boolean isCanAttack(CombatUnit source, CombatUnit target, SkillTargetType targetType)
    {
        if (source == target )
        {
            if (targetType == SkillTargetType.SELF || targetType == SkillTargetType.FRIEND)
                return true;
            else
                return false;
        }
        if (source.getMap() != target.getMap())
        {
            return false;
        }
        if (!target.isVisible() || !target.isAlive())
            return false;
        
        if (!target.canBeAttack(source,targetType))
            return false;
        return true;
    }

    /**
     * Collects combat units that pass isCanAttack and a SkillUtils range test into the caller's
     * list. The six-argument constructor uses a plain inside test. The seven-argument one also
     * requires ableTarget and keeps the best candidate found so far at the front.
     */
    public static class AttackTargetVisitor implements VMapVisitor
    {
        private CombatUnit        source;
        private Vector2f          position;
        private float             radius;
        private float             angle;
        private ArrayList<CombatUnit> result;
        private SkillTargetType   objectType;
        private boolean           isTarget;
        /**
         * Sort key of the unit currently at the front of result; it stays null until the first
         * match in targeting mode.
         */
        private float[]           oldTargetInfo;
        private float             angle2;
        public AttackTargetVisitor(CombatUnit source, Vector2f position, float radius, float angle, ArrayList<CombatUnit> result, SkillTargetType objectType)
        {
            this.source = source;
            this.position = position;
            this.radius = radius;
            this.angle = angle;
            this.result = result;
            this.objectType = objectType;
            this.isTarget = false;
        }

        public AttackTargetVisitor(CombatUnit source, Vector2f position, float radius, float angle, ArrayList<CombatUnit> result, SkillTargetType objectType,float angle2)
        {
            this.source = source;
            this.position = position;
            this.radius = radius;
            this.angle = angle;
            this.result = result;
            this.objectType = objectType;
            this.isTarget = true;
            this.angle2 = angle2;
        }

        public boolean visit(MapUnit _obj)
        {
            if (_obj instanceof CombatUnit)
            {
                CombatUnit object = (CombatUnit) _obj;
                if (!isCanAttack(source, object, objectType))
                    return true;

                if (isTarget)
                {
                    if(!object.ableTarget(source))
                        return true;
                    // isInRange2 gives null when the unit is out of range. Otherwise it gives a
                    // key in which a smaller first element wins, and on a tie a larger second
                    // element wins.
                    float[] sortInfo = SkillUtils.isInRange2(position, source.getDirection(), object.getPosition(), radius, angle,angle2, source.getRadius(), object.getRadius());
                    if (sortInfo != null)
                    {
                        // Only the front slot holds the best unit; the others are appended in
                        // visit order. Example: first elements 5, 3 and 4 for A, B and C give [A],
                        // then [B, A], then [B, A, C].
                        if (oldTargetInfo != null)
                        {
                            if (sortInfo[0] < oldTargetInfo[0])
                            {
                                result.add(0, object);
                                oldTargetInfo = sortInfo;
                            }
                            else if (sortInfo[0] == oldTargetInfo[0])
                            {
                                if(sortInfo[1] > oldTargetInfo[1])
                                {
                                    result.add(0, object);
                                    oldTargetInfo = sortInfo;
                                }
                                else
                                {
                                    result.add(object);
                                }
                            }
                            else
                                result.add(object);
                        }
                        else
                        {
                            result.add(object);
                            oldTargetInfo = sortInfo;
                        }
                    }
                }
                else
                {
                    if (SkillUtils.isInRange(position, source.getDirection(), object.getPosition(), radius, angle, source.getRadius(), object.getRadius()))
                    {
                        result.add(object);
                    }
                }
            }
            // Every unit, including rejected ones, returns true.
            return true;
        }
    }

    /**
     * Tests each attackable combat unit's circle against a rectangle that is built once in the
     * constructor, and appends the hits to the caller's list.
     */
    public static class AttackRectVisitor implements VMapVisitor
    {
        private CombatUnit        source;
        private float             width;
        private float             height;
        private ArrayList<CombatUnit> result;
        private SkillTargetType   targetType;
        private Vector3f          centerPos;
        private Vector3f          upPos;
        private Vector3f          rightPos;
        private Vector2f          _position;

        public AttackRectVisitor(CombatUnit source, Vector2f _position, Vector2f _direction, float width, float height, ArrayList<CombatUnit> result, SkillTargetType targetType)
        {
            this.source = source;
            this.width = width;
            this.height = height;
            this.result = result;
            this.targetType = targetType;
            this._position = _position;

            // The 2D y coordinate becomes the 3D z axis with y set to 0, which is how visit later
            // reads centerPos.z and unit positions.
            Vector3f position = new Vector3f(_position.x, 0f, _position.y);
            Vector3f direction = new Vector3f(_direction.x, 0f, _direction.y);
            // These offsets use the direction as given, so they equal height only for a
            // unit-length direction. Example: position (10, 20), direction (0, 1) and height 6
            // give a centre of (10, 0, 23) and a far edge of (10, 0, 26).
            this.centerPos = position.add(direction.mult(height / 2));
            this.upPos = position.add(direction.mult(height));

            // Rotating the facing 90 degrees about the Y axis gives the side direction, which is
            // normalized before use. In the example, (0, 0, 1) becomes (1, 0, 0), and width 4 puts
            // rightPos at (12, 0, 23).
            Quaternion q = new Quaternion();
            q.fromAngleAxis((float) Math.toRadians(90), Vector3f.UNIT_Y);
            Vector3f dir = q.toRotationMatrix().mult(direction).normalizeLocal();
            this.rightPos = centerPos.add(dir.mult(width / 2));
        }

        public boolean visit(MapUnit _obj)
        {
            if (_obj instanceof CombatUnit)
            {
                CombatUnit object = (CombatUnit) _obj;
                if (!isCanAttack(source, object, targetType))
                    return true;

                // The rectangle is passed as its centre, the middle of its far edge and the middle
                // of one side, in x and z. The unit's 2D position and radius form the circle.
                if (SkillUtils.IsCircleIntersectRectangle(object.getPosition().x, object.getPosition().y, object.getRadius(), centerPos.x, centerPos.z, upPos.x, upPos.z, rightPos.x, rightPos.z))
                {
                    result.add(object);
                }
            }
            return true;
        }
    }

}
