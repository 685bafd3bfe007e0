package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffAddDcRate extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddDcRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	/**
	 * Flat like BuffAddDc, so the amount added does not depend on slot 6's current value.
	 */
	public void enhance(PropertyCalculator pc){
		pc.battleAttr[6] += getRealValue(pc.unit);
	}
}
