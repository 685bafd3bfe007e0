/*
 * Adds the damage-anti rate to battle attribute slot 39. As a combat effect, it switches on the
 * owner's damage-anti state the first time a hit's source and target are the same unit. Each hit
 * whose source is a player with an attack cuts the remaining duration. unEffect clears the state
 * and rearms the one-shot flag.
 */
package com.xy.world.buff.impl;

import com.xy.def.GameObjectType;
import com.xy.def.SkillType;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.Buff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.buff.UnitEffect;
import com.xy.world.combat.Attack;
import com.xy.world.combat.CombatContext;
import com.xy.world.combat.CombatEffect;
import com.xy.world.obj.CombatUnit;

import jif.util.RandomUtil;
import jif.util.Time;

/**
 * 具有某种伤害反弹率的技能状态
 */
public class BuffDamageAntiRate extends AbstractBuff implements PropertyEnhancer,CombatEffect,UnitEffect{
	
	public BuffDamageAntiRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
		// Duration grows by (McMin + a roll from 0 to McMax−McMin) × 1000 on top of the template
		// time.
		time+=(owner.getMcMin()+RandomUtil.getCount(rnd, 0, (owner.getMcMax()-owner.getMcMin())))*1000;
		endTime=Time.currTime+time;
	}

    public void enhance(PropertyCalculator pc){
    	int val=getAttrDamaGeantiRate();
    	pc.battleAttr[39] += val;
    }
	/**
	 * A one-shot guard so that setDamageAntiRate is called only once until unEffect resets it.
	 */
	boolean isuse=false;
	public boolean calculateDamage() {
		return false;
	}

	public void preDamage(CombatContext context, boolean isActive) {
	}

	public void postDamage(CombatContext context, boolean isActive) {
	}

	public void preHit(CombatContext context, boolean isActive) {
		Attack attack=context.source.getAttack();
		if(attack!=null&&context.source.getType()==GameObjectType.PLAYER){
			if(attack.getSkill().getType()==SkillType.GROUND){
				// Each such hit moves endTime earlier, by 3000 for ground skills and by 6000 for
				// any other skill, so repeated hits end the buff early.
				this.endTime=this.getEndTime()-3000;
			}else{
				this.endTime=this.getEndTime()-6000;
			}
		}
	}

	public void postHit(CombatContext context, boolean isActive) {
		//当目标为自己的时候，才开始效果
		if(context.source.getInstanceId()==context.target.getInstanceId()){
			if(!isuse){
				context.source.setDamageAntiRate();
				isuse=true;
			}
		}
	}

	public boolean finished(CombatContext context, boolean isActive) {
		return true;
	}

	public void effect(CombatUnit unit) {
	}
	public boolean needMerge(Buff other) {
		return true;
	}
	@Override
	public void unEffect(CombatUnit unit) {
		unit.unDamageAntiRate();
		isuse=false;
	}
	
}
