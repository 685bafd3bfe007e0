/*
 * Contract for one property update: its id, a value-type tag, reset, the self and broadcast flags,
 * and writing into SubData. The constants are the tags that subclasses send as key "t".
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public interface Sync {

	/**
	 * Tags 1 to 10 are distinct, and each is fixed by the constructor of its sync class.
	 */
	public static final int SYNC_TYPE_BYTE = 1;
	public static final int SYNC_TYPE_SHORT = 2;
	public static final int SYNC_TYPE_INT = 3;
	public static final int SYNC_TYPE_LONG = 4;
	public static final int SYNC_TYPE_FLOAT = 5;
	public static final int SYNC_TYPE_STRING = 6;
	/**
	 * Both Vector2fSync and Vector3fSync send this tag.
	 */
	public static final int SYNC_TYPE_VECTOR2F = 7; // 2D 坐标 XZ轴
	public static final int SYNC_TYPE_BAGGRID = 8;
	public static final int SYNC_TYPE_EQUIP = 9;
	public static final int SYNC_TYPE_EQUIP_BODY = 10;

	int getSyncId();
	int getValType();
	void reset();
	boolean syncSelf();
	boolean broadcast();
	void writeToSubData(SubData sd);
}
