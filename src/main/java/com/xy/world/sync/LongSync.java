/*
 * Carries one long under key "v", with an id chosen by the caller and type SYNC_TYPE_LONG; it is
 * written as three keys.
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public class LongSync extends AbstractSync {

	public long val;

	public LongSync(final int id, final long value, final boolean sync,
			final boolean broadcase) {
		super(SYNC_TYPE_LONG, id, sync, broadcase);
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
