/*
 * Cuts battle attribute slots 7 and 8 by the same percentage of their current values, with a floor
 * of zero.
 */
package com.xy.world.buff.impl;

import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.obj.CombatUnit;

public class BuffDecAcRate extends AbstractBuff implements PropertyEnhancer {

	public BuffDecAcRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	public void enhance(PropertyCalculator pc) {
		int val = getRealValue(pc.unit);
		// Integer math: 200 at 30 percent drops by 60 to 140. The clamp only matters when the
		// percentage exceeds 100.
		pc.battleAttr[7] -= pc.battleAttr[7] * val / 100;
		pc.battleAttr[8] -= pc.battleAttr[8] * val / 100;
		if (pc.battleAttr[7] < 0) {
			pc.battleAttr[7] = 0;
		}
		if (pc.battleAttr[8] < 0) {
			pc.battleAttr[8] = 0;
		}
	}
}
