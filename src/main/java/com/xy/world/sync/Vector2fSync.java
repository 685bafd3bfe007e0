/*
 * Sends a 2D point as the four keys i, t, x and z, with an id chosen by the caller.
 */
package com.xy.world.sync;

import com.xy.math.Vector2f;
import com.xy.net.SubData;

public class Vector2fSync extends AbstractSync {

	public float x;
	public float z;

	public Vector2fSync(final int id, final Vector2f value, final boolean sync,
			final boolean broadcase) {
		super(SYNC_TYPE_VECTOR2F, id, sync, broadcase);
		this.x = value.x;
		// The vector's y component is stored and sent under the key "z".
		this.z = value.y;
	}

	@Override
	public void writeToSubData(SubData sd) {
		int count = 4;
		sd.putCount(count);
		sd.put("i", syncId);
		sd.put("t", valType);
		sd.put("x", x);
		sd.put("z", z);
	}

}
