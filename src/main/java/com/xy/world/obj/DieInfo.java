/*
 * Records the killer, as a reference, and the death time.
 */
package com.xy.world.obj;

public class DieInfo {

	/** 杀死角色的生物 */
	public GameObjectRef sourceRef;

	public long dieMillis;
	
	public DieInfo(GameObjectRef sourceRef, long dieMillis) {
		this.sourceRef = sourceRef;
		this.dieMillis = dieMillis;
	}
}
