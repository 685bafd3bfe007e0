/*
 * Identifies a game object by type and instance id. equals and hashCode both use exactly these two
 * fields, so separately built refs to the same object match as map keys.
 */
package com.xy.world.obj;

import com.xy.def.GameObjectType;

/**
 * 客户端和服务器端可以一致性引用该生物
 *
 */
public class GameObjectRef {
	
	public int instanceId;
	
	public GameObjectType type;
	
	public GameObjectRef(GameObjectType type, int instanceId) {
		this.type = type;
		this.instanceId = instanceId;
	}
	
	public int getInstanceId() {
		return instanceId;
	}
	
	public GameObjectType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + instanceId;
		// type must be non-null, because hashCode calls getValue on it.
		result = prime * result + type.getValue();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameObjectRef other = (GameObjectRef) obj;
		if (instanceId != other.instanceId)
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
