/*
 * Hides the wearer when applied and clears the hidden state when removed.
 */
package com.xy.item.equipEffect;

import com.xy.template.EquipEffectTemplate;
import com.xy.world.obj.CombatUnit;

/**
 * 隐身
 *
 */
public class EquipEffectHide extends EquipEffect{

	public EquipEffectHide(EquipEffectTemplate t) {
		super(t);
	}

	@Override
	public void effect(CombatUnit unit) {
		unit.setHideState(0);
	}

	@Override
	public void unEffect(CombatUnit unit) {
		unit.unHideState();
	}

	/**
	 * Reverses the base filter: listed ids are excluded, and any other id, or every id when no
	 * list is set, qualifies.
	 */
	@Override
	public boolean isEffectMonster(int monsterId) {
		if (equipeffmon != null)
			for (int i = 0; i < equipeffmon.length; i++)
				if (equipeffmon[i] == monsterId) {
					return false;
				}
		return true;
	}
}
