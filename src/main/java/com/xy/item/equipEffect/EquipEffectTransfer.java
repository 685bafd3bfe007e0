/*
 * Applying it outside cooldown only sets the cooldown end to now plus cd; the unit itself is left
 * unchanged.
 */
package com.xy.item.equipEffect;

import com.xy.template.EquipEffectTemplate;
import com.xy.world.obj.CombatUnit;

import jif.util.Time;

/**
 * 瞬移
 *
 */
public class EquipEffectTransfer extends EquipEffect{

	public EquipEffectTransfer(EquipEffectTemplate t) {
		super(t);
	}

	@Override
	public void effect(CombatUnit unit) {
		if (!isCDing()) {
			endTime = Time.currTime + cd;
		}
	}
}
