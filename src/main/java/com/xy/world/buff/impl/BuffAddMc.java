/*
 * Adds the buff's flat value, computed for the affected unit, to battle attribute slot 10 whenever
 * the property calculator applies this enhancer.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

/**
 * 具有魔法防御力技能属性加成
 */
public class BuffAddMc extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddMc(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	public void enhance(PropertyCalculator pc) {
		pc.battleAttr[10] += getRealValue(pc.unit);
	}
	
}
