/*
 * After the base post-hit step, this pushes the target by queuing a collide component on the
 * attacker, with distance collideDis or 0. A monster is pushed only when its template marks it
 * repelable and it stands outside a safe area. Any other target is pushed only when it is outside
 * a safe area and the attacker's level is at least the target's. Otherwise the attacker gets error
 * 3004 and a zero-distance component.
 */
package com.xy.world.skill.impl;

import com.xy.D;
import com.xy.template.MagicTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.skill.SkillEx;
import com.xy.world.skill.effect.CollideComp;

public class Skill_104 extends SkillEx {

	public Skill_104(int skillId) {
		super(skillId);
	}
	
	public Skill_104(MagicTemplate mt){
		super(mt);
	}
	
	public void postHit(CombatContext context, boolean isActive){
		super.postHit(context, isActive);
		// The safe-area test uses the target's X/Z position, and a target with no map counts as
		// outside.
		boolean isSafeArea = false;
		if(context.target.getMap() != null && context.target.getMap().isSafeArea(context.target.getX(), context.target.getZ())){
			isSafeArea = true;
		}
		// A monster that is not repelable, or that stands in a safe area, gets no component at
		// all, while every other target always gets one.
		if(context.target instanceof Monster){
			if (((Monster) context.target).getTemplate().getRepelable() == 1 && !isSafeArea) {//改变运动状态的Buff可以被击退的怪物,如：哥布林
				if(context.source.getLevel() >= context.target.getLevel()){
					CollideComp cc = new CollideComp(context.source, context.target, collideDis);
					context.source.addComponent(cc);
				}
				else{
					((Player)context.source).sendError(3004, D._T(D.player_0002));
					// A lower-level attacker is sent error 3004 just above, and still gets a
					// component, but with distance 0 instead of collideDis.
					CollideComp cc = new CollideComp(context.source, context.target, 0);
					context.source.addComponent(cc);
				}
			}
		}else{//只能击退玩家或者宠物等改变运动状态的Buff的对象
			if(context.source.getLevel() >= context.target.getLevel() && !isSafeArea){
				CollideComp cc = new CollideComp(context.source, context.target, collideDis);
				context.source.addComponent(cc);
			}
			else{
				((Player)context.source).sendError(3004, D._T(D.player_0002));
				CollideComp cc = new CollideComp(context.source, context.target, 0);
				context.source.addComponent(cc);
			}
		}
	}
	

}
