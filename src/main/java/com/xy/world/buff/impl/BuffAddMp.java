/*
 * On each interval tick, restores the owner's inner power through CombatContext.addMot, at least 1
 * per tick. With outCombatValid set, only a player who is outside combat, not moving and without
 * state 16 gains it; otherwise every tick applies.
 */
package com.xy.world.buff.impl;

import com.xy.ObjectAccessor;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;
import com.xy.world.player.Player;

/** 具有某种周期性加内力值的技能状态 */
public class BuffAddMp extends AbstractBuff {

	public BuffAddMp(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	@Override
	public void IntervalEffect() {
		CombatUnit sourceUnit = (CombatUnit) ObjectAccessor.getGameObject(source);
		CombatUnit targetUnit = (CombatUnit) ObjectAccessor.getGameObject(owner);
		int val = getRealValue(targetUnit);
		// A computed zero is raised to 1 so that an applied tick always restores something.
		if (val == 0)
			val = 1;
		if (outCombatValid) {
			if (targetUnit instanceof Player && outCombatValid && targetUnit != null && !targetUnit.hasState(16)) {// 且没有中毒
				if ((!targetUnit.isCombating()) && (!((Player) targetUnit).isMoving())) {//不处于战斗 且没有中毒，而且没有移动
        			CombatContext.addMot(sourceUnit, targetUnit, val);
        		}
			}
		} else {// 不需要脱战状态
			CombatContext.addMot(sourceUnit, targetUnit, val);
		}
	}
}
