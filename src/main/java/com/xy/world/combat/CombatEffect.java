/*
 * Stage hooks that CombatContext.calculateAttack calls on a skill's effect. If calculateDamage
 * returns true, the default damage formula is skipped.
 */
package com.xy.world.combat;

public interface CombatEffect {

	void preHit(CombatContext context, boolean active);

	void postHit(CombatContext context, boolean active);

	void preDamage(CombatContext context, boolean active);

	void postDamage(CombatContext context, boolean active);

	boolean finished(CombatContext context, boolean active);

	boolean calculateDamage();
}
