/*
 * When the wearer lands a hit and the trigger roll passes, the template's buff goes onto a monster
 * target that passes the monster filter, or onto a player target.
 */
package com.xy.item.equipEffect;

import com.xy.def.GameObjectType;
import com.xy.template.EquipEffectTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;

/**
 * 麻痹怪物
 *
 */
public class EquipEffectNumb extends EquipEffect{

	public EquipEffectNumb(EquipEffectTemplate t) {
		super(t);
	}

	@Override
	public void postDamage(CombatContext context, boolean isActive) {
		if (isActive) {
			if (isTrigger()) {
				// iscan stays false unless the attacker is a player whose equipment allows this
				// skill, so a non-player source never applies the buff.
				boolean iscan = false;
				if(context.source.getType()== GameObjectType.PLAYER){
					iscan = ((Player)context.source).equipmentBody.isCanEffect(context.skill);
					if(!iscan) return;
				}
				if (context.target.getType()==GameObjectType.MONSTER&&iscan) {
					Monster monster = (Monster)context.target;
					if (isEffectMonster(monster.getId())) {
						monster.addBuff(buffId);
					}
				} else if (context.target.getType()==GameObjectType.PLAYER&&iscan) {
					Player monster = (Player)context.target;
					monster.addBuff(buffId);
				}
			}
		}
	}
}
