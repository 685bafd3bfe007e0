/*
 * Contract for an object held as raw bytes: set or get them, write them to a ByteStream, parse,
 * and flush.
 */
package com.xy.db;

import jif.io.ByteStream;

public interface BlobData {
	public void initDefault();

	public void setBytes(byte[] bytes);
	public byte[] getBytes();

	public void write(ByteStream bs);
	
	public void parse() throws Exception;
	public void flush() throws Exception;
}
