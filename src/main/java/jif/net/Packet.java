/*
 * Pairs an opcode and an encryption flag with a packet body that the registered NetImplmentManager
 * creates, and implements IPacket by forwarding nearly every call to that body. Byte order, string
 * encoding and buffer behaviour therefore all come from the implementation. The read and write
 * names are aliases of the get and put methods. readStrings and writeStrings add a count-prefixed
 * string-array format on top of the body.
 */
package jif.net;

import java.util.ArrayList;
import java.util.List;

import com.xy.math.Vector3f;

import jif.io.ByteStream;
import jif.net.iimpl.IPacket;

public class Packet implements IPacket {
	public static final byte[] HEAD = { 0x55, 0x41 };
	short opCode;

	IPacket packetImpl;

	/**
	 * Public field returned by needEncrypt(); it stays false unless a caller sets it before the
	 * packet is sent.
	 */
	public boolean needEncrypt = false;

	/**
	 * A manager must be registered before any packet is built: a null from getDefault() throws
	 * here, and a manager whose createPacketImpl returns null makes every later read or write
	 * throw NullPointerException.
	 */
	public Packet(short opCode) {
		this.opCode = opCode;
		packetImpl = NetImplmentManager.getDefault().createPacketImpl();
	}
	
	/**
	 * Same as the opcode-only constructor, but passes existing content to the factory so the body
	 * is built around it.
	 */
	public Packet(short opCode,Object data) {
		this.opCode = opCode;
		packetImpl = NetImplmentManager.getDefault().createPacketImpl(data);
	}

	public short getOpCode() {
		return opCode;
	}

	public void put(byte value) {
		packetImpl.put(value);
	}

	/**
	 * Only the low 8 bits survive the cast, so 300 is stored as 44.
	 */
	public void writeByte(int value) {
		packetImpl.put((byte) value);
	}

	public byte readByte() {
		return packetImpl.get();
	}

	public byte get() {
		return packetImpl.get();
	}

	public byte getByte() {
		return packetImpl.getByte();
	}

	/**
	 * Reads an int count and then that many strings; a count of 0 gives an empty array, and a
	 * negative count is rejected before anything else is read.
	 */
	public String[] readStrings() {
		int count = packetImpl.getInt();
		if (count < 0) {
			throw new IllegalArgumentException("negative string count: " + count);
		}
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			ret.add(packetImpl.getString());
		}
		return ret.toArray(new String[ret.size()]);
	}

	/**
	 * Writes the layout readStrings expects, the array length followed by each string in order; a
	 * null array throws NullPointerException.
	 */
	public void writeStrings(String[] strs) {
		int count = strs.length;
		packetImpl.putInt(count);
		for (int i = 0; i < count; i++) {
			packetImpl.putString(strs[i]);
		}
	}

	@Override
	public void put(byte[] value) {
		packetImpl.put(value);
	}

	@Override
	public void put(byte[] value, int off, int length) {
		packetImpl.put(value, off, length);
	}

	@Override
	public void putPlain(byte[] value) {
		packetImpl.putPlain(value);
	}

	@Override
	public void putInts(int[] value) {
		packetImpl.putInts(value);
	}

	@Override
	public void putShorts(short[] value) {
		packetImpl.putShorts(value);
	}

	@Override
	public byte[] getBytes() {
		return packetImpl.getBytes();
	}

	@Override
	public void putShort(short value) {
		packetImpl.putShort(value);
	}

	@Override
	public short getShort() {
		return packetImpl.getShort();
	}

	@Override
	public void putInt(int value) {
		packetImpl.putInt(value);
	}

	public void writeInt(int value) {
		packetImpl.putInt(value);
	}

	/**
	 * Unlike writeInt and writeLong, which go to putInt and putLong, this forwards to the body's
	 * own writeShort, as writeFloat does to writeFloat.
	 */
	public void writeShort(int value) {
		packetImpl.writeShort(value);
	}

	public void writeLong(long value) {
		packetImpl.putLong(value);
	}

	@Override
	public int getInt() {
		return packetImpl.getInt();
	}

	public int readInt() {
		return packetImpl.getInt();
	}

	public int[] getInts() {
		return packetImpl.getInts();
	}

	@Override
	public void putLong(long value) {
		packetImpl.putLong(value);
	}

	@Override
	public long getLong() {
		return packetImpl.getLong();
	}

	@Override
	public int get(byte[] bs) {
		return packetImpl.get(bs);
	}

	@Override
	public int getUnsignedByte() {
		return packetImpl.getUnsignedByte();
	}

	@Override
	public int getUnsignedShort() {
		return packetImpl.getUnsignedShort();
	}

	@Override
	public void put(int value) {
		packetImpl.put(value);
	}

	@Override
	public void putShort(int value) {
		packetImpl.putShort(value);
	}

	@Override
	public void putString(String s) {
		packetImpl.putString(s);
	}

	public void writeString(String s) {
		packetImpl.putString(s);
	}

	@Override
	public void putUTF(String s) {
		packetImpl.putUTF(s);
	}

	public void writeUTF(String s) {
		packetImpl.putUTF(s);
	}

	@Override
	public String getString() {
		return packetImpl.getString();
	}

	public String readString() {
		return packetImpl.getString();
	}

	@Override
	public Object getData() {
		return packetImpl.getData();
	}

	@Override
	public byte[] getDataIntoBytes() {
		return packetImpl.getDataIntoBytes();
	}

	@Override
	public void setDataFromBytes(byte[] data, boolean needFlip) {
		packetImpl.setDataFromBytes(data, needFlip);
	}

	@Override
	public Object genDataFromBytes(byte[] data) {
		return packetImpl.genDataFromBytes(data);
	}

	@Override
	public void putFloat(float value) {
		packetImpl.putFloat(value);
	}

	@Override
	public float getFloat() {
		return packetImpl.getFloat();
	}

	@Override
	public void putVec3(Vector3f vec3) {
		packetImpl.putVec3(vec3);
	}

	@Override
	public Vector3f getVec3() {
		return packetImpl.getVec3();
	}

	@Override
	public void getVec3(Vector3f vec3) {
		packetImpl.getVec3(vec3);
	}

	@Override
	public int position() {
		return packetImpl.position();
	}

	/**
	 * Overwrites an int at an absolute position, for example to fill in a length after the rest of
	 * the body has been written.
	 */
	@Override
	public void putInt(int position, int value) {
		packetImpl.putInt(position, value);
	}

	@Override
	public void putStream(ByteStream stream, boolean prefix) {
		packetImpl.putStream(stream, prefix);
	}

	@Override
	public void bufferFlip() {
		packetImpl.bufferFlip();
	}

	@Override
	public void bufferRewind() {
		packetImpl.bufferRewind();
	}

	public void writeFloat(float value) {
		packetImpl.writeFloat(value);
	}

	@Override
	public boolean needEncrypt() {
		return needEncrypt;
	}
}
