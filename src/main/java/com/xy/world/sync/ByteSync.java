/*
 * Carries one byte under key "v", widened to long when stored, and is written as the three keys i,
 * t and v.
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public class ByteSync extends AbstractSync {

	public long val;

	
	public ByteSync(int id, byte value, boolean sync, boolean broadcase){
		super(SYNC_TYPE_BYTE, id, sync, broadcase);
		this.val = value;
	}
	
	
	public void writeToSubData(SubData sd) {
		int count = 3;
		sd.putCount(count);
		sd.put("i", syncId);
		sd.put("t", valType);
		sd.put("v", val);
	}

}
