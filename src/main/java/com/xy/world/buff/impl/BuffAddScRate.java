package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffAddScRate extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddScRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	/**
	 * Flat like BuffAddSc, so the amount does not scale with slot 14's current value.
	 */
	public void enhance(PropertyCalculator pc){
		pc.battleAttr[14] += getRealValue(pc.unit);
	}
}
