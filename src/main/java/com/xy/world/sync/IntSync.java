/*
 * Carries an int value, widened to long when stored, written under key "v" after i and t with type
 * SYNC_TYPE_INT.
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public class IntSync extends AbstractSync {

	public long val;

	public IntSync(final int id, final int value, final boolean sync,
			final boolean broadcase) {
		super(SYNC_TYPE_INT, id, sync, broadcase);
		this.val = value;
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
