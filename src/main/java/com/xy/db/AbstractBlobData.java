package com.xy.db;

import jif.io.ByteStream;

/**
 * Blob kept as bytes for the database: parse() restores the owner from bytes, flush() writes the
 * owner into fresh bytes through write().
 */
public abstract class AbstractBlobData implements BlobData, Cloneable {
	protected Object owner;
	protected byte[] bytes;
	// set by write(): whether the last flush had anything worth saving
	protected boolean isSave;

	public AbstractBlobData(Object owner) {
		this.owner = owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public boolean isSave() {
		return isSave;
	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public void flush() throws Exception {
		ByteStream stream = new ByteStream();
		write(stream);
		bytes = stream.toArray();
	}
}
