/*
 * When the first magiceffect entry is 1, heals the source by the second entry taken as a percent
 * of the damage dealt, or by 1 HP when damage is not positive. Then it runs the base postDamage.
 */
package com.xy.world.skill.impl;

import com.xy.template.MagicTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.skill.SkillEx;

public class Skill_309 extends SkillEx {

	public Skill_309(int skillId) {
		super(skillId);
	}
	
	public Skill_309(MagicTemplate mt){
		super(mt);
	}

	public void postDamage(CombatContext context, boolean isActive){
		if(magiceffect != null && magiceffect.length > 0){
			int effectType = magiceffect[0];
			if(effectType == 1){
				if(context.damage > 0){
					// Type 1 reads index 1, so such an effect array needs at least two entries.
					int effectRate = magiceffect[1];
					// 200 damage at rate 15 heals 30; integer division means 5 damage at rate 15
					// heals 0.
					int addHp = context.damage*effectRate/100;
					context.source.addHp(addHp, true);
				} else {
					context.source.addHp(1, true);
				}
			}
		}
		super.postDamage(context, isActive);
	}
	
}
