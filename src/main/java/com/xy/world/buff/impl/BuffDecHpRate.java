/*
 * Deals periodic damage through CombatContext.addDot using the value computed for the owner, and
 * skips the tick when the owner cannot be resolved. Every applied tick sets the dec-HP state
 * again; unEffect clears it.
 */
package com.xy.world.buff.impl;

import com.xy.ObjectAccessor;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.UnitEffect;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;

public class BuffDecHpRate extends AbstractBuff implements UnitEffect {
	
	public BuffDecHpRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	
	}
	@Override
	public void IntervalEffect(){
		CombatUnit sourceUnit=(CombatUnit) ObjectAccessor.getGameObject(source);
		CombatUnit targetUnit=(CombatUnit) ObjectAccessor.getGameObject(owner);
		if(targetUnit!=null){
			int val = getRealValue(targetUnit);
			CombatContext.addDot(sourceUnit, targetUnit,val );
		    targetUnit.setDecHpState();
		}
	}

	public void effect(CombatUnit unit){
		
	}

	/**清除减去生命特殊状态*/
	public void unEffect(CombatUnit unit) {
		unit.unDecHpState();

	}

}
