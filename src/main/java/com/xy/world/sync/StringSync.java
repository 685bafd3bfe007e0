/*
 * Carries a string under key "v", with an id chosen by the caller and type SYNC_TYPE_STRING; the
 * value is written as given.
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public class StringSync extends AbstractSync {

	public String val;

	public StringSync(final int id, final String value, final boolean sync,
			final boolean broadcase) {
		super(SYNC_TYPE_STRING, id, sync, broadcase);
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
