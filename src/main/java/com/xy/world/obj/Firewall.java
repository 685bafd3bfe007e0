/*
 * A short-lived map object that damages combat units standing on its grid cell. Firewall itself is
 * passive: its owner asks it for expiry and for hits, each target in turn.
 */
package com.xy.world.obj;

import com.xy.def.GameObjectType;
import com.xy.net.SubData;
import com.xy.world.combat.CombatContext;
import com.xy.world.skill.Skill;

import jif.util.Time;

public class Firewall extends MapUnit{

    protected CombatUnit source;
    
    /**
     * Absolute time on the Time.currTime clock; the constructor receives start time plus duration.
     */
    protected float endTime;
    
    protected int interval;
    
    protected Skill skill;
    
    protected int instanceId;
    
    /**
     * Time of the wall's last hit. It is shared by all targets, so one hit delays the next hit on
     * anyone in this cell.
     */
    protected int lasttime;
    
    public Firewall(CombatUnit source, Skill skill, int endTime, int interval) {
        super(GameObjectType.FIRE_WALL);
        this.source = source;
        this.skill = skill;
        this.endTime = endTime;
        this.interval = interval;
        this.instanceId = ids.incrementAndGet();
    }
    
    /**
     * Expires only once the current time is strictly past endTime.
     */
    public boolean expired() {
        return Time.currTime>endTime;
    }
    
    @Override
    public int getId() {
        return getInstanceId();
    }

    @Override
    public int getInstanceId() {
        return instanceId;
    }
    
    @Override
    public SubData serialize() {
        SubData sd = new SubData();
        sd.put("type", getType().getValue());
        sd.put("id", getId());
        sd.put("x", position.x);
        // The vector's y component holds the map's z coordinate.
        sd.put("z", position.y);
        return sd;
    }
    
    @Override 
    public void update() {
        
    }
    
    public void checkAttack(CombatUnit target) {
    	
    	if (source == target)
    		return;
    	
    	// With interval 500 and lasttime 1000, a check at 1400 (400) does nothing and a check at
    	// 1501 (501) attacks. lasttime moves only when an attack happens, so a refused target does
    	// not start a new wait.
    	int time = Time.currTime - lasttime;
        
        if (time>interval) { 
	        if (target.canBeAttack(source, skill.getEffectTarget())) {
	            CombatContext context = new CombatContext(source, target, skill);
	            context.calculateAttack();
	            lasttime = Time.currTime;
	        }
        }
    }
    
    @Override
    public void onEnterVMap() {
        
    }
    
    @Override
    public void onLeaveVMap() {
        
    }
    
    @Override
    public MapUnit newMapUnit() {
        return null;
    }

    @Override
    public void stopMoving() {
        
    }
    
    @Override
    public boolean canMove() {
        return false;
    }

    public int getSourceId() {
        return source.getId();
    }

}
