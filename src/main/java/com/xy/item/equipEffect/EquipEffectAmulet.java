/*
 * When the wearer is hit and the trigger roll passes, mana absorbs the damage point for point.
 */
package com.xy.item.equipEffect;

import com.xy.template.EquipEffectTemplate;
import com.xy.world.combat.CombatContext;

/**
 * 护身符
 */
public class EquipEffectAmulet extends EquipEffect{

	public EquipEffectAmulet(EquipEffectTemplate t) {
		super(t);
	}
	
	@Override
	public void postDamage(CombatContext context, boolean isActive) {
		if (!isActive) {
			if (isTrigger()) {
				int mp = context.target.getMp();
				// Example: 300 damage against 120 mp drains all 120 mp and leaves 180 damage.
				if (mp >= context.damage) {
					context.target.decMp(context.damage, true);
					context.damage = 0;
				} else {
					context.target.decMp(mp, true);
					context.damage -= mp;
				}
			}
		}
	}
}
