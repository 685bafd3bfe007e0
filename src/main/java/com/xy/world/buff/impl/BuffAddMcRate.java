package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffAddMcRate extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddMcRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	/**
	 * Percentage boost on slot 10, taken from whatever the slot holds when this enhancer runs.
	 */
	public void enhance(PropertyCalculator pc){
		pc.battleAttr[10] += pc.battleAttr[10]*getRealValue(pc.unit)/100;
	}
}
