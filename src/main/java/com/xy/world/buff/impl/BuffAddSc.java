/*
 * Adds the buff's flat value, computed for the affected unit, to battle attribute slot 14 on each
 * recalculation.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffAddSc extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddSc(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	public void enhance(PropertyCalculator pc){
		pc.battleAttr[14] += getRealValue(pc.unit);
	}
}
