/*
 * Adds a bonus hit when the target is far enough away. preDamage measures the gap between the two
 * units' edges and compares it with the skill's shape parameter minus the attack distance of
 * template 10103. If the gap is at least that value, it recomputes context.damage through
 * attacknum and sets isatt, which calculateDamage then returns.
 */
package com.xy.world.skill.impl;

import com.xy.data.DataService;
import com.xy.template.MagicTemplate;
import com.xy.template.MagicattTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;
import com.xy.world.skill.SkillEx;

public class Skill_105 extends SkillEx {
	/**
	 * Per-instance flag: preDamage clears it on each call and sets it only when the bonus hit
	 * applies.
	 */
	boolean isatt = false;
	public Skill_105(int skillId) {
		super(skillId);
	}
	
	public Skill_105(MagicTemplate mt){
		super(mt);
	}
	
	public void preDamage(CombatContext context, boolean isActive){
		CombatUnit source = context.source;
        CombatUnit target = context.target;
        MagicattTemplate magicatttemplate = (MagicattTemplate)DataService.instance.getTemplate(MagicattTemplate.class,10103);
        float attdistance = magicatttemplate.getAttDistance();
        float disvale = getShapeParameter()[1];
        // Centre distance minus both radii gives the edge-to-edge gap; for example, centres 10
        // apart with radii 1 and 1.5 give 7.5.
        float dis = source.position.distance(target.position) - source.getRadius() - target.getRadius();
        double disv = disvale-attdistance;
        // isatt stays set until the next cast, so calculateDamage reports the bonus hit.
        isatt = false;
        // Example: shape parameter 8 and attack distance 3 give disv 5, so a gap of 7.5 triggers
        // the bonus hit and a gap of 4 does not.
        if(disv<=dis){
            int value = getDamageType()[1];
            isatt = true;
            attacknum(context,source,target,value);
        }
	}
	
    public boolean calculateDamage() {
        return isatt;
    }
    
    
    
	/**
	 * Static, so it reads the skill's attack type, defence type, rate and flat damage from
	 * context.skill. value is a percentage that cuts both the defence roll and the target's
	 * damage-resist term; an attack type outside 1 to 3 leaves the attack value at 0.
	 */
	public static void attacknum(CombatContext context, CombatUnit source,CombatUnit target,int value){
        float damageValue = 0;
		//计算攻击值
		switch(context.skill.getAtkType()){
		case 1:
			damageValue = context.getRandomDc(source);
			break;
		case 2:
			damageValue = context.getRandomMc(source);
			break;
		case 3:
			damageValue = context.getRandomSc(source);
			break;
		}
		
		//计算防御值
		int defValue = 0;
		switch(context.skill.getDefType()){
		case 1:
			int acRoll = context.getRandomAc(target);
			// Integer arithmetic: an AC roll of 50 with value 20 gives 50 - 1000/100 = 40 defence.
			defValue = acRoll-acRoll*value/100;
			break;
		case 2:
			int macRoll = context.getRandomMac(target);
			defValue = macRoll-macRoll*value/100;
			break;
		}
		
		// The attack roll is scaled by the skill rate, then the skill's flat damage is added
		// before defence is subtracted.
		damageValue = damageValue * context.skill.getRate() + context.skill.getDamageValue();
		
		//防御后伤害
		float $damage = 0f;
		// When damage does not exceed defence, $damage stays 0, and the check below then leaves
		// context.damage at whatever it held.
		if(damageValue > defValue) {
			$damage = damageValue-defValue;
			// Example: anti-rate 10 with value 20 gives 10 - 110*20/100 = -12, so with a damage
			// rate of 100 the multiplier becomes 112/100.
			int DamageAntiRate = target.getDamageAntiRate()-(target.getDamageAntiRate()+100)*value/100;
			$damage *= (source.getDamageRate() - DamageAntiRate)/100F;		
		}
		if($damage > 0) context.damage = (int) $damage;
		
		// Attack result 3 multiplies whatever damage the context now holds by 1.5, even if it was
		// not overwritten above.
		if(context.attackResult == 3) {
			context.damage *= 1.5F;
		}
	}
}
