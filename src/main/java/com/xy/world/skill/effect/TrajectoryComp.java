/*
 * Records a projectile shot from source toward target: the start positions of both, the map id and
 * an estimated hit time. update only marks the component destroyed once more than 4 s have passed
 * beyond that estimate. isValid checks on demand whether a claimed hit is plausible; on each
 * failed check it ends the component and sends the player message 3136 with a reason.
 */
package com.xy.world.skill.effect;

import com.xy.log.LogDecorator;
import com.xy.math.Vector2f;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Component;
import com.xy.world.player.Player;

import jif.updater.Updatable;
import jif.util.Time;

public class TrajectoryComp implements Component,Updatable{
    private static final LogDecorator log = new LogDecorator(TrajectoryComp.class);
    CombatUnit target;
    boolean isDestroy;
    Vector2f oriPos;
    Vector2f targetOriPos;
    int mapId;
    float contrailSpeed;
    int maxHitTime;
    int lastFrameTime;
    int instanceId;
    protected CombatUnit source;
    public TrajectoryComp(CombatUnit source, CombatUnit target, float contrailSpeed,int instanceId) {
        this.target = target;
        this.contrailSpeed = contrailSpeed;
        this.instanceId = instanceId;
        oriPos = source.position.clone();
        targetOriPos = target.position.clone();
        this.source = source;
        mapId = source.getMap().getId();
        float distance = target.getPosition().distance(oriPos) - target.getRadius();
        lastFrameTime = Time.currTime;
        // Estimates the time over the distance to the target's edge at the speed relative to the
        // shooter: distance 10, contrailSpeed 20 and source speed 5 give 10 / 15 s, about 666 ms.
        maxHitTime = lastFrameTime + (int)(distance / (contrailSpeed - source.moveSpeed) * 1000);
    }
    @Override
    public int getInstanceId(){
        return instanceId;
    }

    public CombatUnit getSource() {
        return source;
    }
    public void setSource(CombatUnit source) {
        this.source = source;
    }
    @Override
    public boolean update() {
        long now = Time.currTime;
        if(now - maxHitTime > 4000){          //超过预计命中时间4000ms后销毁
            destory();
        }
        return true;
    }
    void destory() {
        isDestroy=true;
    }
    @Override
    public boolean isDestroy() {
        return isDestroy;
    }
    @Override
    public boolean isValid() {
        // Requires source to be a Player; any other unit type makes this cast throw
        // ClassCastException.
        Player player=(Player)source;
        float distance = target.getPosition().distance(oriPos);
        // Uses full speed from the fixed creation time: 10 units at 20 per second means a hit
        // reported before 500 ms is rejected.
        int hitTime = lastFrameTime + (int)(distance / contrailSpeed * 1000);
        if(hitTime > Time.currTime){
            destory();
            player.sendFlyMsg(3136, "服务器预计命中时间小于当前时间，不合法，未命中！");
            return false;
        }
        if(target==null){
            destory();
            player.sendFlyMsg(3136, "目标为空，未命中！");
            return false;
        }
        if(target.getMap()==null || mapId!=target.getMap().getId()){
            destory();
            player.sendFlyMsg(3136, "目标已离开该地图，未命中！");
            return false;
        }
        // Fails only when the line from the start point is blocked toward both the target's
        // original position and its current position.
        if(!target.getMap().canPass(oriPos, targetOriPos) && !target.getMap().canPass(oriPos, target.position)){
            destory();
            player.sendFlyMsg(3136, "阻挡区，未命中！");
            return false;
        }
        if(contrailSpeed < target.moveSpeed){
            destory();
            player.sendFlyMsg(3136, "子弹速度小于目标移动速度，你打不着！");
            return false;
        }
        return true;
    }
}
