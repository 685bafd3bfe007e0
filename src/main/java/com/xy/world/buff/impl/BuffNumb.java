/*
 * Numbs the owner until the buff's endTime when the effect is applied, and releases the numbness
 * on removal. Both methods look the owner up again through ObjectAccessor rather than using the
 * unit passed in, and do nothing if the owner is gone.
 */
package com.xy.world.buff.impl;

import com.xy.ObjectAccessor;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.UnitEffect;
import com.xy.world.obj.CombatUnit;

/**
 * 麻痹
 */
public class BuffNumb extends AbstractBuff implements UnitEffect {
	
	public BuffNumb(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	
	public void effect(CombatUnit unit){
		CombatUnit targetUnit = (CombatUnit) ObjectAccessor.getGameObject(owner);
		if(targetUnit != null){
			targetUnit.setNumbState(endTime);
		}
	}
		
	public void unEffect(CombatUnit unit) {
		CombatUnit targetUnit = (CombatUnit) ObjectAccessor.getGameObject(owner);
		if(targetUnit != null){
			targetUnit.unNumbState();
		}
	}
}
