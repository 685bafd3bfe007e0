/*
 * Base for property-update messages. It holds the synced property's id, a value-type tag from
 * Sync, and the two flags returned by syncSelf and broadcast. Subclasses supply writeToSubData and
 * write id and tag as keys "i" and "t".
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public abstract class AbstractSync implements  Sync{

	protected int 		syncId; //属性id
	protected int 		valType;//取值类型
	private boolean 	sync;
	private boolean 	broadcast;
	protected SubData 	subData;
	
	protected AbstractSync(int type, int id, boolean syncSelf, boolean broadcast){
		this.valType 	= type;
		this.syncId 	= id;
		this.sync 		= syncSelf;
		this.broadcast 	= broadcast;
	}
	
	@Override
	public boolean syncSelf() {
		return sync;
	}

	@Override
	public boolean broadcast() {
		return broadcast;
	}

	@Override
	public int getSyncId() {
		return syncId;
	}

	@Override
	public int getValType() {
		return valType;
	}

	@Override
	public void reset() {
		syncId = 0;
		valType = 0;
	}

}
