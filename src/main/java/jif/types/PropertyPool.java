/*
 * Holds a map of named Integer and String values, with every access synchronized on the pool.
 * toBytes writes the map as a count followed by typed entries, and parse reads that format back.
 * An int is read back by getString as its decimal text, but a string is never read back by getInt.
 * clone copies the map, and because the values are immutable, the copy changes independently of
 * the original.
 */
package jif.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Named int and string values kept with their owner and stored as one binary column
 * (PropertyPoolType).
 */
public class PropertyPool {
	private static final byte	TYPE_INT	= 0;
	private static final byte	TYPE_STRING	= 1;

	private Map<String, Object>	values		= new HashMap<String, Object>();

	/**
	 * 0 when absent or not an int.
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public synchronized int getInt(String key, int defaultValue) {
		Object value = values.get(key);
		// Any value that is not an Integer, such as a string "5" set with setString, gives
		// defaultValue.
		return value instanceof Integer ? ((Integer) value).intValue() : defaultValue;
	}

	public synchronized void setInt(String key, int value) {
		values.put(key, Integer.valueOf(value));
	}

	/**
	 * null when absent.
	 */
	public synchronized String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public synchronized void setString(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public synchronized void remove(String key) {
		values.remove(key);
	}

	/**
	 * count, then per entry: key, type byte, int or string value.
	 */
	public synchronized byte[] toBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(values.size());
		// Entries follow HashMap order, so two equal pools may serialize to different bytes.
		for (Map.Entry<String, Object> e : values.entrySet()) {
			// Keys and strings are written with writeUTF, which throws when one encodes to more
			// than 65535 bytes.
			dos.writeUTF(e.getKey());
			if (e.getValue() instanceof Integer) {
				dos.writeByte(TYPE_INT);
				dos.writeInt(((Integer) e.getValue()).intValue());
			} else {
				dos.writeByte(TYPE_STRING);
				dos.writeUTF((String) e.getValue());
			}
		}
		dos.flush();
		return baos.toByteArray();
	}

	public synchronized void parse(byte[] bytes) throws IOException {
		// Cleared first, so a truncated array that throws EOFException leaves only the entries
		// read so far.
		values.clear();
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			String key = dis.readUTF();
			// Any type byte other than TYPE_INT is read as a string.
			if (dis.readByte() == TYPE_INT) {
				values.put(key, Integer.valueOf(dis.readInt()));
			} else {
				values.put(key, dis.readUTF());
			}
		}
	}

	@Override
	public synchronized PropertyPool clone() {
		PropertyPool copy = new PropertyPool();
		copy.values.putAll(values);
		return copy;
	}
}
