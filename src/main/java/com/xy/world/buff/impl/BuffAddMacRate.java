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
	 * Flat like BuffAddMac, so the amount does not scale with slot 12's current value.
	 */
	public void enhance(PropertyCalculator pc){
		pc.battleAttr[12] += getRealValue(pc.unit);
	}
}
