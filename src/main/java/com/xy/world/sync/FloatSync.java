/*
 * Carries one float under key "v", with an id chosen by the caller and type SYNC_TYPE_FLOAT; it is
 * written as three keys.
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public class FloatSync extends AbstractSync {

	public float val;

	public FloatSync(final int id, final float value, final boolean sync,
			final boolean broadcase) {
		super(SYNC_TYPE_FLOAT, id, sync, broadcase);
		val = value;
	}

	@Override
	public void writeToSubData(SubData sd) {
		int count = 3;
		sd.putCount(count);
		sd.put("i", syncId);
		sd.put("t", valType);
		sd.put("v", val);
	}

}
