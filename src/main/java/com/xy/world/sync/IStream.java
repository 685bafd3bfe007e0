/*
 * Contract for objects that turn themselves into a byte array and initialise from a ByteStream
 * plus an extra object.
 */
package com.xy.world.sync;

import jif.io.ByteStream;

public interface IStream {

	byte[] makeBytes();

	void init(ByteStream bs, Object obj);
}
