/*
 * On each interval tick, heals the owner through CombatContext.addHot by the buff's value, which
 * is never less than 1. When outCombatValid is set, only a player who is out of combat, not moving
 * and not poisoned is healed; any other unit gets nothing.
 */
package com.xy.world.buff.impl;

import com.xy.ObjectAccessor;
import com.xy.def.AttackStateType;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;
import com.xy.world.player.Player;

/** 具有某种周期性加生命值的技能状态 */
public class BuffAddHp extends AbstractBuff {

	public BuffAddHp(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}

	@Override
	public void IntervalEffect() {
		CombatUnit sourceUnit = (CombatUnit) ObjectAccessor.getGameObject(source);
		CombatUnit targetUnit = (CombatUnit) ObjectAccessor.getGameObject(owner);
		int val = getRealValue(targetUnit);
		// A computed zero is raised to 1 so that every applied tick heals something.
		if (val == 0)
			val = 1;
		if (outCombatValid) {
			if (targetUnit instanceof Player && outCombatValid && targetUnit != null
					&& !targetUnit.hasState(AttackStateType.POISONING.getvalue())) {// 不处于战斗 且没有中毒，而且没有移动
				if (!targetUnit.isCombating() && !((Player) targetUnit).isMoving()) {
					CombatContext.addHot(sourceUnit, targetUnit, val);
				}
			}
		} else {// 不需要脱战状态
			// Without the out-of-combat requirement, the heal applies on every tick to any unit
			// type.
			CombatContext.addHot(sourceUnit, targetUnit, val);
		}
	}
}
