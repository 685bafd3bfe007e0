/*
 * A merging damage-over-time buff whose duration and per-tick damage both come from the source's
 * skill. The constructor fixes time and skilllev. Each tick deals getRealValue through
 * CombatContext.addDot and marks the target with the dec-HP state, which unEffect clears.
 */
package com.xy.world.buff.impl;

import com.xy.ObjectAccessor;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.Buff;
import com.xy.world.buff.UnitEffect;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;

import java.util.Random;

import jif.util.RandomUtil;
import jif.util.Time;

/**
 * 具有某种减生命周期性伤害的技能状态
 */
public class BuffDecHp extends AbstractBuff implements UnitEffect {
	
	private Random ran = new Random();
	private int skilllev = 0;
	
	public BuffDecHp(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
		//时间
		time = (int) getvalue(t, source);
		endTime = time+Time.currTime;
		skilllev = source.getLastSkill()%100;
	}

	private double getvalue(BuffTemplate t,CombatUnit source){
		double x =0,y=0;
		//a
        int a = t.getTime();
        // Template time a is split into a fixed third x and two thirds y, which is scaled by skill
        // level + 1. With a=9 at skill level 1, round(1.5×2)+3 gives 6; the ScMin..ScMax roll
        // times propTime[0] is then added, and the total is multiplied by 1000.
        x = (double)a/3;
        y = a - x;
		int level=source.getAttack().getSkill().getLevel()+1;
		//总时长
		double value = (Math.round((y/4)*( level))+x);
		if (source.getScMax()>=source.getScMin()) {
			value += (RandomUtil.getCount(ran, 0, source.getScMax()-source.getScMin()+1)+source.getScMin())*t.getPropTime()[0];
		}
		return value*1000;
	}
	
	public void IntervalEffect() {
		CombatUnit sourceUnit=(CombatUnit) ObjectAccessor.getGameObject(source);
		CombatUnit targetUnit=(CombatUnit) ObjectAccessor.getGameObject(owner);
		// Damage is computed from skilllev and time only, so it is the same for every target. The
		// dec-HP state is set only when it is absent.
		CombatContext.addDot(sourceUnit, targetUnit, getRealValue(sourceUnit));
    	//目标状态中如果没有SATE_INFO_TYPE_DEC_HP状态，就加上
        if(!targetUnit.getObjectStates().isDecHP())
        	targetUnit.setDecHpState();	
	}
	
	public void effect(CombatUnit unit){
			
	}

	/**清除减去生命特殊状态*/
	public void unEffect(CombatUnit unit) {
		unit.unDecHpState();
		
	}

	public boolean needMerge(Buff other) {		
		return true;
	}

	@Override
	public int getRealValue(CombatUnit target) {
		// Uses integer division throughout: skilllev 9 and time 26000 give 9/4×10 +
		// 9/3×(26000/13000) = 20 + 6 = 26.
		return skilllev/4*10+Math.round(skilllev/3*(time/13000));
	}
	
}
