/*
 * When the first magiceffect entry is 3, adds the second entry, taken as a percent of the target's
 * max HP, to context.damage before the base postDamage runs.
 */
package com.xy.world.skill.impl;

import com.xy.template.MagicTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.skill.SkillEx;

public class Skill_96 extends SkillEx {

	public Skill_96(int skillId) {
		super(skillId);
	}
	
	public Skill_96(MagicTemplate mt){
		super(mt);
	}

	public void postDamage(CombatContext context, boolean isActive){
		if(magiceffect != null && magiceffect.length > 0){
			int effectType = magiceffect[0];
			if(effectType == 3){
				int effectRate = magiceffect[1];
				// A max HP of 5000 at rate 2 adds 100; the base postDamage then sees the raised
				// damage.
				int decHp = context.target.getMaxHp()*effectRate/100;
				context.damage += decHp;
			}
		}
		super.postDamage(context, isActive);
	}
	
	
	
}
