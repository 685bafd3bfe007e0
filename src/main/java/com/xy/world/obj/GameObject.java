package com.xy.world.obj;

import com.xy.def.GameObjectType;

/**
 * Common contract for world objects: config id, per-instance id, type, a shared ref and a per-tick
 * update.
 */
public interface GameObject {
    
	public int getId();
	
	/**
	 * Get the unique identifier of the instance of the game object in the game
	 * 
	 * @return
	 */
	public int getInstanceId();

	public GameObjectType getType();

	/**
	 * Get the client server side shared game object reference
	 * 
	 * @return
	 */
	public GameObjectRef ref();

	public void update();
}
