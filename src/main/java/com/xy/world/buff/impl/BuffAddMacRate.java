package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffAddMacRate extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddMacRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	/**
	 * Percentage boost on slot 12, taken from whatever the slot holds when this enhancer runs.
	 */
	public void enhance(PropertyCalculator pc){
		pc.battleAttr[12] += pc.battleAttr[12]*getRealValue(pc.unit)/100;
	}
}
