/*
 * A merging buff that adds a level-derived flat amount to battle attribute slot 8. Its duration is
 * rolled once at construction from the source's last skill and its ScMin..ScMax range.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.Buff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

import java.util.Random;

import jif.util.RandomUtil;
import jif.util.Time;

/**
 * 具有战力技能攻击属性加成
 */
public class BuffAddAc extends AbstractBuff implements PropertyEnhancer {
	
	int lev=0;
	int skilllev=0;
	private Random random=new Random();
	public BuffAddAc(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
		lev=source.getLevel();
		skilllev=source.getLastSkill()%100;
		// Duration is (140 + skill level × a roll between ScMin and ScMax) × 1000. For example,
		// skill level 3 with a roll of 5 gives 155000.
		time=(140+(skilllev*RandomUtil.getCount(random, source.getScMin(), source.getScMax())))*1000;
		endTime=Time.currTime+time;
	}

	public void enhance(PropertyCalculator pc) {
		pc.battleAttr[8] += getRealValue(pc.unit);
	}

	public int getRealValue(CombatUnit target){
		// (lev-28)/7 is integer division done before widening, so the ceil changes nothing: level
		// 42 gives 6+2=8, level 30 gives 6, level 20 gives 6-1=5.
		double value=6+(lev-28)/7;
		return (int)Math.ceil(value);
	}
	
	public boolean needMerge(Buff other) {
		return true;
	}

}
