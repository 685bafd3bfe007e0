package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffAddHpMaxRate extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddHpMaxRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	/**
	 * Flat like BuffAddHpMax, so the amount does not scale with slot 1's current value.
	 */
	public void enhance(PropertyCalculator pc){
		pc.battleAttr[1] += getRealValue(pc.unit);
	}
}
