/*
 * Knock-back effect that slides target away from source until it has moved collideDis from the
 * source's starting point, an estimated time runs out, or either unit leaves its map. The
 * constructor doubles the target's speed, turns on RVO pass, faces it toward the source and
 * records the originals. update moves the target each tick, and destoy restores those values and
 * clears the beat-fly state on both units.
 */
package com.xy.world.skill.effect;

import com.xy.math.Vector2f;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Component;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.sync.IntSync;

import jif.updater.Updatable;
import jif.util.Time;

public class BeatFlyComp implements Component, Updatable {
    CombatUnit source;
    CombatUnit target;
    boolean isDestroy;
    float oldTargetSpeed;
    boolean oldTargetRvoPass;
    Vector2f oriPos;
    Vector2f velocity;
    float collideDis;
    int lastFrameTime;
    int endTime;
    public BeatFlyComp(CombatUnit source, CombatUnit target, float collideDis) {
        this.source = source;
        this.target = target;
        // Stored squared so update can compare it with distanceSquared without a square root.
        this.collideDis = collideDis * collideDis;
        source.setBeatFlyState(0);
        oldTargetSpeed = target.moveSpeed;
        target.setMoveSpeed(oldTargetSpeed * 2);
        oldTargetRvoPass = target.getRvoPass();
        target.setRvoPass(true);
        target.setBeatFlyState(0);
        Vector2f targetDir = source.position.subtract(target.position).normalizeLocal();
        target.setDirection(targetDir);

        //按距离和攻击者速度估算结束时间
        endTime = Time.currTime + (int)(collideDis / source.moveSpeed * 1000);

        // The end time just set divides the unsquared parameter by the source's speed, which this
        // effect leaves unchanged: collideDis 3 at speed 6 gives 500 ms.
        oriPos = source.position.clone();
        // Points from source to target, scaled by the target's already doubled speed, so a speed
        // of 4 becomes 8 units per second.
        velocity = target.position.subtract(source.position).normalize().mult(target.moveSpeed);
        lastFrameTime = Time.currTime;
        if (target instanceof Player) {
            target.addSync(new IntSync(45, 1, true, false));
        }else if (target instanceof Monster) {
            Monster m = (Monster)target;
            if (m.getAI().getTarget() == null) {
                m.getAI().setTarget(source);
            }
        }
    }

    @Override
    public boolean update() {
        if (isDestroy) return true;
        if (endTime < Time.currTime) {
            destoy();
            return true;
        }
        if (source.getMap() == null || target.getMap() == null) {
            destoy();
            return true;
        }
        // Measured from the source's starting point to the target, not from the target's own
        // start.
        float dis = oriPos.distanceSquared(target.position);
        if (dis >= collideDis) {
            destoy();
            return true;
        }
        float deltaTime = (float)(Time.currTime - lastFrameTime) / 1000;
        // Caps a long gap between ticks at half a second, so at 8 units per second one step moves
        // at most 4 units.
        if(deltaTime > 0.5f) deltaTime = 0.5f;
        float x = velocity.x * deltaTime;
        float z = velocity.y * deltaTime;
        x = target.getX() + x;
        z = target.getZ() + z;
        // A blocked step is skipped, not fatal; the effect waits for the timeout or the distance
        // check.
        if (target.getMap().canPass(x, z))
            target.setPosition(x, z, false, target instanceof Player);
        lastFrameTime = Time.currTime;
        return true;
    }

    void destoy() {
        isDestroy = true;
        if (target instanceof Player) {
            target.addSync(new IntSync(45, 0, true, false));
        }
        else if (target instanceof Monster) {
            Monster m = (Monster)target;
            if (m.getAI().getTarget() == null) {
                m.getAI().setTarget(source);
            }
        }
        target.setMoving(true);
        target.sendMoveStop();
        target.setMoveSpeed(oldTargetSpeed);
        target.setRvoPass(oldTargetRvoPass);
        source.unBeatFlyState();
        target.unBeatFlyState();
    }

    @Override
    public boolean isDestroy() {
        return isDestroy;
    }

    @Override
    public int getInstanceId() {
        return 0;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
