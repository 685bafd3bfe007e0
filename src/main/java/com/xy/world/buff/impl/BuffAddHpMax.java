/*
 * Adds the buff's flat value, computed for the affected unit, to battle attribute slot 1 whenever
 * the property calculator applies this enhancer.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

/**
 * 具有最大生命值属性加成
 */
public class BuffAddHpMax extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddHpMax(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	public void enhance(PropertyCalculator pc) {
		pc.battleAttr[1] += getRealValue(pc.unit);
	}

}
