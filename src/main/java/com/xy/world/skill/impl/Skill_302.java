/*
 * A projectile skill: createBullet builds a trajectory component from source toward target at the
 * skill's contrailSpeed, attaches it to the source and returns it. postHit adds nothing beyond the
 * base class.
 */
package com.xy.world.skill.impl;

import com.xy.template.MagicTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Component;
import com.xy.world.skill.SkillEx;
import com.xy.world.skill.effect.TrajectoryComp;

public class Skill_302 extends SkillEx {

	public Skill_302(int skillId) {
		super(skillId);
	}
	
	public Skill_302(MagicTemplate mt){
		super(mt);
	}

	public Component createBullet(CombatUnit source, CombatUnit target, int instId) {
		
		// instId is handed to the component unchanged, together with contrailSpeed.
		TrajectoryComp tc = new TrajectoryComp(source, target, contrailSpeed, instId);
		source.addComponent(tc);
		return tc;
	}
	
	public void postHit(CombatContext context, boolean isActive){
		super.postHit(context, isActive);
		
	}
	
	
	
	
}
