/*
 * Callbacks that CoolDowns fires when an entry is added or extended, and when one is removed by
 * id.
 */
package com.xy.world.combat;

/**
 * 冷却时间监听
 * 
 */
public interface CoolDownsListener {

	void coolDownAdded(CoolDown cd);

	void coolDownRemoved(CoolDown cd);
}
