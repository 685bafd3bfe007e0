/*
 * Works like the flat periodic inner-power restore, but skips the whole tick when the owner can no
 * longer be resolved.
 */
package com.xy.world.buff.impl;

import com.xy.ObjectAccessor;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;
import com.xy.world.player.Player;

public class BuffAddMpRate extends AbstractBuff {
	public BuffAddMpRate(BuffTemplate t, CombatUnit source, CombatUnit owner) {
		super(t, source, owner);
	}
	@Override
	public void IntervalEffect(){
		CombatUnit sourceUnit=(CombatUnit) ObjectAccessor.getGameObject(source);
		CombatUnit targetUnit = (CombatUnit) ObjectAccessor.getGameObject(owner);
		if(targetUnit!=null){
			int val = getRealValue(targetUnit);
			// A computed zero is raised to 1.
			if(val==0)val=1;
			if(outCombatValid){
			  // With outCombatValid set, non-players get nothing, and neither do players in state
			  // 16, in combat or moving.
			  if(targetUnit instanceof Player && outCombatValid && targetUnit!=null&&!targetUnit.hasState(16)){//没有中毒
				  if((!targetUnit.isCombating())&&(!((Player)targetUnit).isMoving())){//不处于战斗 且没有中毒，而且没有移动
					 CombatContext.addMot(sourceUnit, targetUnit, val);
				  }
			  }
			}else{//不需要脱战状态
				CombatContext.addMot(sourceUnit, targetUnit, val);
			}
		}
	}
}
