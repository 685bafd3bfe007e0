/*
 * Pairs a chunk id with the ByteStream that holds that chunk's bytes.
 */
package jif.persist;

import jif.io.ByteStream;

public class ChunkData {

	public String chunkId;
	public ByteStream stream;

	public ChunkData(String chunkId, ByteStream stream) {
		this.chunkId = chunkId;
		this.stream = stream;
	}
}
