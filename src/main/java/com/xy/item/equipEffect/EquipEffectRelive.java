/*
 * Revives a dead wearer at full HP at its current spot, then starts the cooldown so it cannot fire
 * again until cd has passed.
 */
package com.xy.item.equipEffect;

import com.xy.template.EquipEffectTemplate;
import com.xy.world.obj.CombatUnit;

import jif.util.Time;

/**
 * 复活
 *
 */
public class EquipEffectRelive extends EquipEffect{

	public EquipEffectRelive(EquipEffectTemplate t) {
		super(t);
	}

	@Override
	public void effect(CombatUnit unit) {
		if (!isCDing()) {
			if (!unit.isAlive()) {
				endTime = Time.currTime + cd;
				unit.relive(unit.getMaxHp());
				unit.transfer(unit.getX(), unit.getZ());
			}
		}
	}
}
