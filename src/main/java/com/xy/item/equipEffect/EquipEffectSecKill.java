/*
 * When a player hits a listed monster and the trigger roll passes, damage is raised by damageratio
 * per 10000, like the fire ball effect but for any skill.
 */
package com.xy.item.equipEffect;

import com.xy.template.EquipEffectTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;

/**
 * 秒杀怪物
 */
public class EquipEffectSecKill extends EquipEffect {

	public EquipEffectSecKill(EquipEffectTemplate t) {
		super(t);
	}

	@Override
	public void postDamage(CombatContext context, boolean isActive) {
		if (isActive) {
			if (isTrigger()) {
				if (context.source instanceof Player) {
					if (context.target instanceof Monster) {
						Monster monster = (Monster) context.target;
						if (isEffectMonster(monster.getId())) {
							// Example: 1000 damage at a ratio of 10000 doubles to 2000.
							context.damage = context.damage + context.damage
									* damageratio / 10000;
						}
					}
				}
			}
		}
	}
}
