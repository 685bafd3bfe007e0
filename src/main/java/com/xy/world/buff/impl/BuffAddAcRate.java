/*
 * Raises battle attribute slot 8 by a percentage of whatever the slot holds when enhance runs, so
 * the result depends on where this enhancer runs relative to flat additions.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffAddAcRate extends AbstractBuff implements PropertyEnhancer {
	
	public BuffAddAcRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	public void enhance(PropertyCalculator pc){
		// Integer math truncates: 250 at 15 percent adds 37.
		int val = pc.battleAttr[8]*getRealValue(pc.unit)/100;
		pc.battleAttr[8] +=val;
	}
}
