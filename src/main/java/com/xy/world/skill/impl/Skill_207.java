/*
 * After the base post-hit step, this queues a beat-fly component on the attacker for every target,
 * with distance collideDis or 0. A monster gets the full distance only if it is repelable and
 * outside a safe area. Other targets also need the attacker's level to be at least the target's.
 * No error is sent in any case.
 */
package com.xy.world.skill.impl;

import com.xy.template.MagicTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.Monster;
import com.xy.world.skill.SkillEx;
import com.xy.world.skill.effect.BeatFlyComp;

public class Skill_207 extends SkillEx {
	
	public Skill_207(int skillId) {
		super(skillId);
	}
	
	public Skill_207(MagicTemplate mt){
		super(mt);
	}

	public void postHit(CombatContext context, boolean isActive){
		super.postHit(context, isActive);
		boolean isSafeArea = false;
		// The safe-area test uses the target's X/Z position, and a target with no map counts as
		// outside.
		if(context.target.getMap() != null && context.target.getMap().isSafeArea(context.target.getX(), context.target.getZ())){
			isSafeArea = true;
		}
		if(context.target instanceof Monster){
			if (((Monster) context.target).getTemplate().getRepelable() == 1 && !isSafeArea) {//改变运动状态的Buff可以被击退的怪物,如：哥布林
				BeatFlyComp cc = new BeatFlyComp(context.source, context.target, collideDis);
				context.source.addComponent(cc);
			}
			else{
				// A non-repelable monster, or one in a safe area, still gets a component, with
				// distance 0.
				BeatFlyComp cc = new BeatFlyComp(context.source, context.target, 0);
				context.source.addComponent(cc);
			}
		}else{//只能击退玩家或者宠物等改变运动状态的Buff的对象
			if(context.source.getLevel() >= context.target.getLevel() && !isSafeArea){
				BeatFlyComp cc = new BeatFlyComp(context.source, context.target, collideDis);
				context.source.addComponent(cc);
			}
			else{
				BeatFlyComp cc = new BeatFlyComp(context.source, context.target, 0);
				context.source.addComponent(cc);
			}
		}
	}
}
