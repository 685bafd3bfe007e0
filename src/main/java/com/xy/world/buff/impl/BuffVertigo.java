/*
 * A buff that, when applied, looks up its owner through ObjectAccessor and calls setNumbState with
 * the buff's end time, and on removal calls unNumbState. The unit argument is not used, so the
 * change always lands on the owner.
 */
package com.xy.world.buff.impl;

import com.xy.ObjectAccessor;
import com.xy.template.BuffTemplate;
import com.xy.world.buff.AbstractBuff;
import com.xy.world.buff.UnitEffect;
import com.xy.world.obj.CombatUnit;

/** 眩晕 */
public class BuffVertigo extends AbstractBuff implements UnitEffect
{

    public BuffVertigo(BuffTemplate template, CombatUnit source, CombatUnit target)
    {
        super(template, source, target);
    }

    public void effect(CombatUnit unit)
    {
        CombatUnit targetUnit = (CombatUnit) ObjectAccessor.getGameObject(owner);
        // Nothing happens when the owner can no longer be found.
        if (targetUnit != null)
        {
            targetUnit.setNumbState(endTime);
        }
    }

    public void unEffect(CombatUnit unit)
    {
        CombatUnit targetUnit = (CombatUnit) ObjectAccessor.getGameObject(owner);
        if (targetUnit != null)
        {
            targetUnit.unNumbState();
        }
    }

}
