/*
 * When the wearer takes damage from a listed monster and the trigger roll passes, the damage is
 * cut by a share of the wearer's max HP.
 */
package com.xy.item.equipEffect;

import com.xy.template.EquipEffectTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.Monster;

/**
 * 抵御怪物
 */
public class EquipEffectDefence extends EquipEffect{

	public EquipEffectDefence(EquipEffectTemplate t) {
		super(t);
	}
	
	@Override
	public void postDamage(CombatContext context, boolean isActive) {
		if (!isActive) {
			if (isTrigger() && context.source instanceof Monster) {
				Monster monster = (Monster)context.source;
				if (isEffectMonster(monster.getId())) {
					// defenseratio is per 10000: max HP 5000 at a ratio of 1000 removes 500
					// damage.
					context.damage = context.damage - context.target.getMaxHp() * defenseratio / 10000;
				}
			}
		}
	}
}
