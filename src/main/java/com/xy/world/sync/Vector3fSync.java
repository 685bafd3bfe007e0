/*
 * Sends a 3D point as the five keys i, t, x, y and z, with an id chosen by the caller.
 */
package com.xy.world.sync;

import com.xy.math.Vector3f;
import com.xy.net.SubData;

public class Vector3fSync extends AbstractSync {

	public float x;
	public float y;
	public float z;

	public Vector3fSync(final int id, final Vector3f value, boolean sync,
			final boolean broadcase) {
		// It carries the same SYNC_TYPE_VECTOR2F tag as Vector2fSync, so on the wire it differs
		// from that class only by the extra "y" key.
		super(SYNC_TYPE_VECTOR2F, id, sync, broadcase);
		this.x = value.x;
		this.y = value.y;
		this.z = value.z;
	}

	@Override
	public void writeToSubData(SubData sd) {
		int count = 5;
		sd.putCount(count);
		sd.put("i", syncId);
		sd.put("t", valType);
		sd.put("x", x);
		sd.put("y", y);
		sd.put("z", z);
	}

}
