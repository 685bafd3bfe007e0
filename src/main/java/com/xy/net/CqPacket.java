/*
 * Carries one message between server and client as named, typed values kept in the inherited
 * property map and stream, plus a short service code from CCode and a byte result code. Outgoing
 * packets go through writeToBuf, which puts service and code once and then writes the accumulated
 * stream. Incoming bytes go through parse, which reads a count-prefixed list of key, type tag and
 * value entries, recursing into nested maps, and then recovers service from the result. Typed
 * getters read that map with fallback values. Every deprecated byte-level IPacket method throws.
 */
package com.xy.net;

import com.alibaba.fastjson.JSONObject;
import com.belrivio.StrTool;
import com.xy.math.Vector3f;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import jif.io.ByteStream;
import jif.net.ClientSession;
import jif.net.iimpl.IPacket;

/**
 *
 * 服务器与客户端之间的数据包
 *
 */
public class CqPacket extends SubData implements IPacket {

	/**
	 * Static set filled once at class load with fight_AcRce and role_ping. It stores boxed Short
	 * values, so a lookup must pass a short or a Short, not an int.
	 */
	public static HashSet<Short> filterPrintCCode = new HashSet<Short>();
	static {
		filterPrintCCode.add(CCode.fight_AcRce);
		filterPrintCCode.add(CCode.role_ping);
	}

	public short service;
	/**
	 * Defaults to 100 until setCode replaces it. Only the low 8 bits of the int given to setCode
	 * survive the byte cast; for example, 300 is stored as 44.
	 */
	protected byte code = 100;
	/**
	 * Guards writeToBuf so that service and code are put into the stream only on the first write.
	 * A later setCode or setService does not put a new value again.
	 */
	private boolean writeToBufed;

	public CqPacket() {
	}

	public CqPacket(short cCode) {
		this();
		this.service = cCode;
	}

	/**
	 * Synchronized so that two threads writing the same packet cannot both pass the flag check and
	 * put the entries twice.
	 */
	public synchronized int writeToBuf(ByteBuf out) throws Exception {
		if (!writeToBufed) {
			writeToBufed = true;
			put("service", service);
			put("code", code);
		}
		return stream.writeToBuf(count, out);
	}

	/**
	 * The code is assigned before send, so the new value is in place whenever the session
	 * serializes the packet.
	 */
	public void setCode(int code, ClientSession session) {
		this.code = (byte) code;
		session.send(this);
	}

	public void send(ClientSession session) {
		session.send(this);
	}

	public void setCode(int code) {
		this.code = (byte) code;
	}

	public void setService(short cCode) {
		this.service = cCode;
	}

	/**
	 * Replaces any previous map and loads the bytes into the inherited stream before parsing. The
	 * short cast needs service to have been sent as a short (tag 5). Another boxed type fails the
	 * cast, and a missing key fails the unboxing.
	 */
	public void parse(byte[] byteArray) throws Exception {
		property = new HashMap<String, Object>();
		stream.setBytes(byteArray);

		parse(property);

		service = (short) property.get("service");
	}

	protected void parse(HashMap<String, Object> property) throws Exception {

		// The entry count comes first. With lastIdx equal to count minus 1 and an inclusive loop,
		// a count of 3 reads entries 0 to 2, and a count of 0 or less reads none.
		final int lastIdx = stream.readInt() - 1;
		for (int count = 0; count <= lastIdx; count++) {
			String key = stream.readString();
			byte type = stream.readByte();

			// Tags 1 to 7 are single scalars read with the matching stream method. Tag 8 is a
			// nested map. Tag 9 is a length-prefixed array of maps. Tags 10 and 11 are
			// length-prefixed int and float arrays. Any other tag aborts the whole parse.
			switch (type) {
			case 1:
				String sVal = stream.readString();
				property.put(key, sVal);
				break;
			case 2:
				byte bVal = stream.readByte();
				property.put(key, bVal);
				break;
			case 3:
				boolean boolVal = stream.readBoolean();
				property.put(key, boolVal);
				break;
			case 4:
				int iVal = stream.readInt();
				property.put(key, iVal);
				break;
			case 5:
				short s = stream.readShort();
				property.put(key, s);
				break;
			case 6:
				long lVal = stream.readLong();
				property.put(key, lVal);
				break;
			case 7:
				float fVal = stream.readFloat();
				property.put(key, fVal);
				break;
			case 8:
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The recursion reads from the same stream, so all of the nested map's entries are
				// consumed before the next outer key.
				parse(map);
				property.put(key, map);
				break;

			case 9:
				int size = readSize();
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < size; i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					parse(item);
					list.add(item);
				}
				// Stored as a raw HashMap array rather than the list, so readers must cast the
				// value to HashMap[].
				HashMap<String, Object>[] array = list.toArray(new HashMap[list.size()]);
				property.put(key, array);
				break;

			case 10: {
				size = readSize();
				// Starts with at most 16 slots and doubles only as values actually arrive, so a
				// large declared size alone does not allocate a large array. For example, size 40
				// grows 16, then 32, then 40, with the last step capped at size. The long multiply
				// keeps the doubling from overflowing int.
				int[] arrays = new int[Math.min(size, 16)];
				for (int i = 0; i < size; i++) {
					if (i == arrays.length) {
						arrays = Arrays.copyOf(arrays, (int) Math.min((long) arrays.length * 2, size));
					}
					arrays[i] = stream.readInt();
				}
				property.put(key, arrays);
				break;
			}

			case 11: {
				size = readSize();
				float[] arrays = new float[Math.min(size, 16)];
				for (int i = 0; i < size; i++) {
					if (i == arrays.length) {
						arrays = Arrays.copyOf(arrays, (int) Math.min((long) arrays.length * 2, size));
					}
					arrays[i] = stream.readFloat();
				}
				property.put(key, arrays);
				break;
			}

			default:
				throw new IllegalArgumentException("type=" + type);
			}
		}

	}

	/**
	 * Rejects negative lengths. Zero is accepted and yields an empty array or list.
	 */
	private int readSize() throws Exception {
		int size = stream.readInt();
		if (size < 0) {
			throw new IllegalArgumentException("size=" + size);
		}
		return size;
	}

	public short getCCode() {
		return service;
	}

	public void setCCode(short cCode) {
		this.service = cCode;
	}

	public Object get(String key) {
		if (property == null) {
			return null;
		}
		return property.get(key);
	}

	@Override
	public int size() {
		if (property == null) {
			return 0;
		}
		return property.size();
	}

	public int byteSize() {
		return stream.writerIndex();
	}

	/**
	 * An absent map, an absent key or an exception from StrTool all give an empty string. This
	 * fallback is what makes the numeric getters below fall back to -1.
	 */
	public String getString(String key) {
		if (property == null) {
			return "";
		}
		if (!property.containsKey(key)) {
			return "";
		}
		try {
			return StrTool.getStrByObject(property.get(key));

		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Each numeric getter converts the value to text through getString and then parses it. For
	 * example, text "42" gives 42, while "4.5" fails Integer.parseInt and gives -1. The same -1
	 * comes back for a missing key, so it cannot be told apart from a stored -1.
	 */
	public int getInt(String key) {
		if (property == null) {
			return -1;
		}

		if (!property.containsKey(key)) {
			return -1;
		}

		try {
			return Integer.parseInt(getString(key));

		} catch (Exception e) {
			return -1;
		}
	}

	public long getLong(String key) {
		if (property == null) {
			return -1;
		}

		if (!property.containsKey(key)) {
			return -1;
		}

		try {
			return Long.parseLong(getString(key));

		} catch (Exception e) {
			return -1;
		}
	}

	public float getFloat(String key) {
		if (property == null) {
			return -1;
		}

		if (!property.containsKey(key)) {
			return -1;
		}

		try {
			return Float.parseFloat(getString(key));

		} catch (Exception e) {
			return -1;
		}
	}

	public double getDouble(String key) {
		if (property == null) {
			return -1;
		}

		if (!property.containsKey(key)) {
			return -1;
		}

		try {
			return Double.parseDouble(getString(key));

		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Formats the outgoing side through the inherited toJsonString. It is synchronized like
	 * writeToBuf.
	 */
	public synchronized String toJsonString() {
		StringBuilder sb = new StringBuilder();
		super.toJsonString(sb, 0);
		return sb.toString();
	}

	/**
	 * When send is true, the output matches toJsonString. When it is false, fastjson renders the
	 * parsed map, which prints as null if parse has never run.
	 */
	public String toString(boolean send) {
		if (send) {
			StringBuilder sb = new StringBuilder();
			super.toJsonString(sb, 0);
			return sb.toString();

		} else {
			return JSONObject.toJSONString(property);
		}
	}

	// ------------------------IPacket--------------
	@Override
	public short getOpCode() {
		return 0;
	}

	/**
	 * This and every later deprecated IPacket method throws IllegalArgumentException. Data is read
	 * and written only through named properties.
	 */
	@Override
	@Deprecated
	public void put(byte b) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public byte get() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public byte getByte() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void put(byte[] data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void put(byte[] bs, int offset, int length) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putPlain(byte[] data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putInts(int[] data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putShorts(short[] data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public byte[] getBytes() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putShort(short data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public short getShort() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putInt(int data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public int getInt() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void writeByte(int data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void writeShort(int data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void writeLong(long data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void writeFloat(float data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public int[] getInts() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putLong(long data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public long getLong() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public int get(byte[] bytes) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public int getUnsignedByte() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public int getUnsignedShort() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void put(int data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putShort(int data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putString(String data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putUTF(String data) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public String getString() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public Object getData() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public byte[] getDataIntoBytes() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void setDataFromBytes(byte[] d, boolean toEnd) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public Object genDataFromBytes(byte[] datas) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putFloat(float f) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public float getFloat() {
		throw new IllegalArgumentException();
	}

	@Override
	public boolean needEncrypt() {
		return false;
	}

	@Override
	@Deprecated
	public int position() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putInt(int pos, int v) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putVec3(Vector3f pos) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public Vector3f getVec3() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void getVec3(Vector3f out) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void putStream(ByteStream writerStream, boolean includeOffset) {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void bufferFlip() {
		throw new IllegalArgumentException();
	}

	@Override
	@Deprecated
	public void bufferRewind() {
		throw new IllegalArgumentException();
	}

}
