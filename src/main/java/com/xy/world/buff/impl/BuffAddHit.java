/*
 * Adds the buff's flat value, computed for the affected unit, to battle attribute slot 15 whenever
 * the property calculator applies this enhancer.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

/**
 * 具有命中技能属性加成
 */
public class BuffAddHit extends AbstractBuff implements PropertyEnhancer {

	public BuffAddHit(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	public void enhance(PropertyCalculator pc) {
		pc.battleAttr[15] += getRealValue(pc.unit);
	}

}
