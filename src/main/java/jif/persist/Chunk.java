/*
 * Data named by a chunk id that writes and reads itself through a ByteStream.
 */
package jif.persist;

import jif.io.ByteStream;

public interface Chunk {

	String getChunkId();

	void writeChunk(ByteStream bs);

	void readChunk(ByteStream bs, Object userData);

}
