/*
 * Adds the buff's flat value, computed for the affected unit, to battle attribute slot 12 whenever
 * the property calculator applies this enhancer.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

/**
 * 具有魔法攻击技能属性加成
 */
public class BuffAddMac extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddMac(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	
	public void enhance(PropertyCalculator pc) {
		pc.battleAttr[12] += getRealValue(pc.unit);
	}
	
}
