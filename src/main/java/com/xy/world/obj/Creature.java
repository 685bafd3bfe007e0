package com.xy.world.obj;

import com.xy.def.GameObjectType;

/**
 * A template-based combat unit on a map (monsters). id is the template id.
 */
public abstract class Creature extends CombatUnit {
	protected int id;

	public Creature(GameObjectType type) {
		super(type);
	}

	public int getId() {
		return id;
	}

	public boolean isStatic() {
		return isStatic;
	}
}
