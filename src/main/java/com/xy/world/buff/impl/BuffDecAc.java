/*
 * Subtracts the buff's flat value from battle attribute slots 7 and 8, clamping each at zero so
 * that a large value cannot drive them negative.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffDecAc extends AbstractBuff implements PropertyEnhancer {
	public BuffDecAc(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	@Override
	public void enhance(PropertyCalculator pc) {
		pc.battleAttr[7] -= getRealValue(pc.unit);
		pc.battleAttr[8] -= getRealValue(pc.unit);
		// For example, slot 7 at 40 with a value of 50 drops to -10 and is then reset to 0.
		if(pc.battleAttr[7] < 0){
			pc.battleAttr[7] = 0;
		}
		if(pc.battleAttr[8] < 0){
			pc.battleAttr[8] = 0;
		}
	}

}
