/*
 * Adds the buff's flat value, computed for the affected unit, to battle attribute slot 38 whenever
 * the property calculator applies this enhancer.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

/**
 * 对某些技能的一个封装
 */
public class BuffDamageRate extends AbstractBuff implements PropertyEnhancer {
	
	public BuffDamageRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	public void enhance(PropertyCalculator pc){
		pc.battleAttr[38] += getRealValue(pc.unit);
	}
}
