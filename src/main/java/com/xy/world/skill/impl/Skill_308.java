/*
 * isNoDamage always returns true, marking this skill as dealing no damage, and postHit only defers
 * to the base class.
 */
package com.xy.world.skill.impl;

import com.xy.template.MagicTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.skill.SkillEx;

public class Skill_308 extends SkillEx {

	public Skill_308(int skillId) {
		super(skillId);
	}
	
	public Skill_308(MagicTemplate mt){
		super(mt);
	}
	
	public void postHit(CombatContext context, boolean isActive){
		super.postHit(context, isActive);
	}
	
	
	public boolean isNoDamage(){
		return true;
	}
	
	
}
