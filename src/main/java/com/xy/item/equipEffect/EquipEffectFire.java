/*
 * When a player's fire ball hits a listed monster and the trigger roll passes, damage is raised by
 * damageratio per 10000.
 */
package com.xy.item.equipEffect;

import com.xy.template.EquipEffectTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;

/**
 * 火球抵御怪物
 */
public class EquipEffectFire extends EquipEffect{

	/**
	 * Compared with the skill's group id, so every skill in that group counts as a fire ball.
	 */
	public static int SKILL_FIRE_BALL_ID = 201;

	public EquipEffectFire(EquipEffectTemplate t) {
		super(t);
	}
	
	@Override
	public void postDamage(CombatContext context, boolean isActive) {
		if (isActive) {
			if (isTrigger()) {
				if (context.skill.getGroupId() == SKILL_FIRE_BALL_ID) {
					if (context.source instanceof Player) {
						if (context.target instanceof Monster) {
							Monster monster = (Monster)context.target;
							if (isEffectMonster(monster.getId())) {
								// Example: 400 damage at a ratio of 2500 becomes 400 + 100 = 500.
								context.damage = context.damage + context.damage * damageratio / 10000;
							}
						}
					}
				}
			}
		}
	}
}
