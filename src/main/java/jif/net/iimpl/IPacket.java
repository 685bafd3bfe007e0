/*
 * Typed put and get methods for a packet body, together with the opcode, the encryption flag,
 * conversion to and from raw data, and control of the buffer position. Packet implements this by
 * forwarding to another IPacket that NetImplmentManager creates, so every method here must work in
 * that implementation. Packet keeps its own opcode and needEncrypt values rather than asking the
 * body for them. Packet.readStrings and Packet.writeStrings build their count-prefixed format from
 * getInt, putInt, getString and putString.
 */
package jif.net.iimpl;

import com.xy.math.Vector3f;

import jif.io.ByteStream;

public interface IPacket {

	void put(byte value);

	byte get();

	byte getByte();

	void put(byte[] value);

	void put(byte[] value, int off, int length);

	void putPlain(byte[] value);
	
	void putInts(int[] values);

	void putShorts(short[] values);

	byte[] getBytes();

	void putShort(short value);

	short getShort();

	void putInt(int value);

	int getInt();

	short getOpCode();

	boolean needEncrypt();

	void writeByte(int value);

	void writeShort(int value);

	void writeLong(long value);

	void writeFloat(float value);

	int[] getInts();

	void putLong(long value);

	long getLong();

	int get(byte[] bs);

	int getUnsignedByte();

	int getUnsignedShort();

	void put(int x);

	void putShort(int x);

	void putString(String s);

	void putUTF(String s);

	String getString();

	Object getData();
	
	byte[] getDataIntoBytes();
	
	void setDataFromBytes(byte[] data,boolean needFlip);
	
	Object genDataFromBytes(byte[] data);

	void putFloat(float value);

	float getFloat();

	int position();

	void putInt(int position, int value);

	void putVec3(Vector3f vec3);

	Vector3f getVec3();

	void getVec3(Vector3f vec3);

	void putStream(ByteStream stream, boolean prefixshort);

	void bufferFlip();

	void bufferRewind();
}
