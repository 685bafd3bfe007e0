/*
 * Carries a short value, widened to long when stored, written under key "v" after i and t with
 * type SYNC_TYPE_SHORT.
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public class ShortSync extends AbstractSync {

	public long val;

	public ShortSync(final int id, final short value, final boolean sync,
			final boolean broadcase) {
		super(SYNC_TYPE_SHORT, id, sync, broadcase);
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
