/*
 * Builds a tagged binary record of named fields in a ByteStream and can render it back as JSON.
 * Each field is written as a key string, a type byte and a payload. Structs and list elements
 * start with their own field count, so nested SubData bytes are copied in whole and the source is
 * then locked against most further puts. count tracks top-level fields, and toJsonString uses it
 * to know where the outermost object ends; format turns that JSON text into pretty-printed output
 * through Gson.
 */
package com.xy.net;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xy.log.SLog;
import com.xy.pool.ObjectPool;
import com.xy.world.sync.Sync;

import java.util.HashMap;
import java.util.List;

import jif.io.ByteStream;

public class SubData {
	//type
	public static final byte TYPE_String = 1;
	public static final byte TYPE_byte = 2;
	public static final byte TYPE_boolean = 3;
	public static final byte TYPE_int = 4;
	public static final byte TYPE_short = 5;
	public static final byte TYPE_long = 6;
	public static final byte TYPE_float = 7;
	public static final byte TYPE_struct = 8;
	public static final byte TYPE_list = 9;
	public static final byte TYPE_int_array = 10;
	public static final byte TYPE_float_array = 11;
	/**
	 * Move data uses tag 50, outside the 1 to 11 run. toJsonString matches these tags by literal
	 * number, so changing a value here means changing the matching case there too.
	 */
	public static final byte TYPE_move_data = 50;
	
	public static ObjectPool pool = new ObjectPool(ByteStream.class, 1, 65536);
	
	protected ByteStream stream;
	/**
	 * Number of top-level fields written. List-element fields written while isWriteSync is set are
	 * not counted, and setData adds in the merged record's count.
	 */
	protected int count;
	/**
	 * Set once this record's bytes have been copied into another record. Later writes would not
	 * reach that copy, so most put methods throw IllegalArgumentException while it is set.
	 */
	protected boolean locked;
	/**
	 * True only while putSyncs lets each Sync write its fields into this record, so those fields
	 * stay out of count.
	 */
	private boolean isWriteSync = false;
	/**
	 * Side map of values kept apart from the byte stream. It is created on the first setProperty,
	 * so getProperty() returns null until then.
	 */
	protected HashMap<String, Object> property = null;
	
	public SubData() {
		stream = new ByteStream();
	}
	
	public synchronized void setProperty(String key, Object prop){
		if (property == null) {
			property = new HashMap<String, Object>();
		}
		property.put(key, prop);
	}
	
	public synchronized Object getProperty(String key){
		if (property == null) {
			return null;
		}
		return property.get(key);
	}
	
	public synchronized HashMap<String, Object> getProperty(){
		return property;
	}
	
	/**
	 * Appends another record's raw fields at this same level, merging the two: with 2 fields here
	 * and 3 there, count becomes 5. The source is locked because later writes to it would miss
	 * these copied bytes, and passing this throws instead of copying a stream into itself.
	 */
	public synchronized void setData(SubData subData){
		if (locked) {
			throw new IllegalArgumentException();
		}
		if (subData == this) {
			throw new IllegalArgumentException();
		}
		stream.writeByteStream(subData.stream);
		subData.locked = true;
		count += subData.count;
	}
	
	public synchronized void put(String key, String value){
		// A null value is written as an empty string, so the field still carries a string payload.
		value = value == null ? "" : value;
		
		stream.writeString(key);
		stream.writeByte(SubData.TYPE_String);
		stream.writeString(value);
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, byte value){
		if (locked){
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_byte);
		stream.writeByte(value);
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, boolean value){
		if (locked){
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_boolean);
		stream.writeBoolean(value);
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, int value){
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_int);
		stream.writeInt(value);
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, short value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_short);
		stream.writeShort(value);
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, long value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_long);
		stream.writeLong(value);
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, float value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_float);
		stream.writeFloat(value);
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, int[] value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_int_array);
		// The element count goes before the ints so a reader knows how many to consume.
		int size = value.length;
		stream.writeInt(size);
		for (int i = 0; i < size; ++i){
			stream.writeInt(value[i]);
		}
		
		if (!isWriteSync){
			++count;
		}
	}
	
	public synchronized void put(String key, float[] value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_float_array);
		int size = value.length;
		stream.writeInt(size);
		for (int i = 0; i < size; ++i){
			stream.writeFloat(value[i]);
		}
		
		if (!isWriteSync){
			++count;
		}
	}
	
	public synchronized void putMoveData(String key, MoveData value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_move_data);
		// The payload follows MoveData.write's order. The overload below repeats that order field
		// by field, and toJsonString reads it back with MoveData.read.
		value.write(stream);
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void putMoveData(String key, int instId, float x, float z, float angle, boolean stop) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_move_data);
		stream.writeInt(instId);
		stream.writeFloat(x);
		stream.writeFloat(z);
		stream.writeFloat(angle);
		stream.writeBoolean(stop);
		if (!isWriteSync) {
			++count;
		}
	}
	
	public synchronized void put(String key, SubData value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		if (value == this) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_struct);
		// The nested field count goes before the copied bytes because a nested struct's reader
		// takes its length from the stream, not from count.
		stream.writeInt(value.count);
		stream.writeByteStream(value.stream);
		value.locked = true;
		
		if (!isWriteSync) {
			++count;
		}
	}
	
	/**
	 * Writes a bare int with no key or type tag, the same shape as the per-element field count
	 * that list entries begin with.
	 */
	public synchronized void putCount(int count){
		stream.writeInt(count);
	}
	
	public synchronized void putSyncs(String key, List<Sync> value) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_list);
		int size = value.size();
		stream.writeInt(size);
		// Suppresses per-field counting while the Sync objects write. The list itself is then
		// counted once below whatever the flag was.
		isWriteSync = true;
		for (int i = 0; i < size; ++i) {
			value.get(i).writeToSubData(this);
		}
		isWriteSync = false;
		++count;
	}
	
	/**
	 * Writes a list of two-field elements, each {k:type, v:value}, walking both arrays by
	 * types.length, so vals must be at least that long. Example: types {7,9} and vals {1,2} render
	 * as "key":[{"k":7,"v":1},{"k":9,"v":2}].
	 */
	public synchronized void putKV(String key, int[] types, int[] vals) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_list);
		
		int size = types.length;
		stream.writeInt(size);
		for (int i = 0; i < size; ++i) {
			stream.writeInt(2); //普遍字典结构两个变量key和val
			stream.writeString("k");
			stream.writeByte(TYPE_int);
			stream.writeInt(types[i]);
			
			stream.writeString("v");
			stream.writeByte(TYPE_int);
			stream.writeInt(vals[i]);
		}
		++count;
	}
	
	public synchronized void putKV(String key, int[] types, int[] vals, int type, int val) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_list);
		
		int size = types.length;
		// One element more than the arrays hold, for the extra type/val pair written after the
		// loop.
		stream.writeInt(size + 1);
		for (int i = 0; i < size; ++i) {
			stream.writeInt(2); //普遍字典结构两个变量key和val
			stream.writeString("k");
			stream.writeByte(TYPE_int);
			stream.writeInt(types[i]);
			
			stream.writeString("v");
			stream.writeByte(TYPE_int);
			stream.writeInt(vals[i]);
		}
		
		stream.writeInt(2); //普遍字典结构两个变量key和val
		stream.writeString("k");
		stream.writeByte(TYPE_int);
		stream.writeInt(type);
		
		stream.writeString("v");
		stream.writeByte(TYPE_int);
		stream.writeInt(val);
		
		++count;
	}
	
	public synchronized void putKV(String key, int type, int val) {
		if (locked) {
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_list);
		
		// Same element layout as the array forms, with exactly one element.
		int size = 1;
		stream.writeInt(size);
		stream.writeInt(2); //普遍字典结构两个变量key和val
		stream.writeString("k");
		stream.writeByte(TYPE_int);
		stream.writeInt(type);
		
		stream.writeString("v");
		stream.writeByte(TYPE_int);
		stream.writeInt(val);
		++count;
	}
	
	public synchronized void put(String key, List<SubData> value){
		if (locked){
			throw new IllegalArgumentException();
		}
		
		stream.writeString(key);
		stream.writeByte(TYPE_list);
		int size = value.size();
		stream.writeInt(size);
		for (int i = 0; i < size; ++i){
			// Each element carries its own field count so the reader can find where it ends, and
			// each element is locked after its bytes are copied.
			stream.writeInt(value.get(i).count);
			stream.writeByteStream(value.get(i).stream);
			value.get(i).locked = true;
		}
		
		if (!isWriteSync){
			++count;
		}
	}
	
	public int size() {
		return count;
	}
	
	/**
	 * Reads fields one after another from the stream and appends JSON, recursing for structs and
	 * list elements. At depth 1 it rewinds the reader and uses count as the field total. Nested
	 * calls instead read their field count from the stream and continue from the current read
	 * position, so the whole tree is consumed in write order.
	 */
	protected synchronized StringBuilder toJsonString(StringBuilder sb, int depth) {
		int lastIndex;
		String key;
		byte type;
		boolean value_boolean;
		byte value_byte;
		int value_int;
		long value_long;
		float value_float;
		short value_short;
		String value_string;
		
		try {
		lastIndex = count - 1;
		++depth;
		if (depth == 1) {
			stream.resetReaderIndex();
		}
		else {
			lastIndex = stream.readInt() - 1;
		}
		sb.append("{");
		// Each field adds a comma unless it is the last, so a record with count 0 gives lastIndex
		// -1, skips the loop and yields {}.
		for (int i = 0; i <= lastIndex; ++i) {
			key = stream.readString();
			type = stream.readByte();
			switch (type){
			case 1:
				value_string = stream.readString();
				sb.append("\"").append(key).append("\":").append(JSONObject.toJSONString(value_string)).append(i == lastIndex ? "" : ",");
				break;
			case 2:
				value_byte = stream.readByte();
				sb.append("\"").append(key).append("\":").append(value_byte).append(i == lastIndex ? "" : ",");
				break;
			case 3:
				value_boolean = stream.readBoolean();
				sb.append("\"").append(key).append("\":").append(value_boolean).append(i == lastIndex ? "" : ",");
				break;
			case 4:
				value_int = stream.readInt();
				sb.append("\"").append(key).append("\":").append(value_int).append(i == lastIndex ? "" : ",");
				break;
			case 5:
				value_short = stream.readShort();
				// A short stored under the key service is shown as CCode.getName's result,
				// followed by the number in parentheses.
				if (key.equals("service")) {
					sb.append("\"").append(key).append("\":").append(CCode.getName(value_short)).append("(").append(value_short).append(")").append(i == lastIndex ? "" : ",");
				}
				else {
					sb.append("\"").append(key).append("\":").append(value_short).append(i == lastIndex ? "" : ",");
				}
				break;
			case 6:
				value_long = stream.readLong();
				sb.append("\"").append(key).append("\":").append(value_long).append(i == lastIndex ? "" : ",");
				break;
			case 7:
				value_float = stream.readFloat();
				sb.append("\"").append(key).append("\":").append(value_float).append(i == lastIndex ? "" : ",");
				break;
			case 8:
				sb = sb.append("\"").append(key).append("\":");
				sb = toJsonString(sb, depth);
				sb = sb.append(i == lastIndex ? "" : ",");
				break;
			case 9:
				int size = stream.readInt();
				sb.append("\"").append(key).append("\":[");
				// All elements but the last are followed by a comma. Size 0 gives [], and size 1
				// skips the loop and renders a single element.
				for (int k = 0; k < size - 1; ++k) {
					toJsonString(sb, depth).append(",");
				}
				if (size > 0){
					toJsonString(sb, depth);
				}
				sb.append("]").append(i == lastIndex ? "" : ",");
				break;
			case 10:
				sb.append("\"").append(key).append("\":[");
				size = stream.readInt();
				for (int k = 0; k < size - 1; ++k) {
					int v = stream.readInt();
					sb.append(v).append(",");
				}
				if (size > 0){
					int v = stream.readInt();
					sb.append(v);
				}
				sb.append("]").append(i == lastIndex ? "" : ",");
				break;
			case 11:
				sb.append("\"").append(key).append("\":[");
				size = stream.readInt();
				for (int k = 0; k < size - 1; ++k) {
					float v = stream.readFloat();
					sb.append(v).append(",");
				}
				if (size > 0){
					float v = stream.readFloat();
					sb.append(v);
				}
				sb.append("]").append(i == lastIndex ? "" : ",");
				break;
			case 50:
				sb = sb.append("\"").append(key).append("\":");
				MoveData md = new MoveData();
				md.read(stream);
				md.toString(sb);
				sb = sb.append(i == lastIndex ? "" : ",");
				break;
			default:
				// An unrecognized tag leaves no way to know the payload length, so rendering
				// stops, and the message includes the output built so far.
				throw new IllegalArgumentException("type=" + type + ",sb=" + sb.toString());
			}
		}
		
		sb.append("}");
		}
		catch (Exception ex) {
			// Only the outermost call logs the partial output and stack trace; nested calls just
			// rethrow, so a failure is printed once.
			if (depth == 1) {
				SLog.debug(sb.toString());
				ex.printStackTrace();
			}
			throw ex;
		}
		return sb;
	}
	
	public String format() {
		// Depth 0 makes the first call rewind the reader, so format can be called repeatedly. The
		// text is then parsed with Gson and written out again with pretty printing, and parsing
		// fails if it is not a JSON object.
		String json = toJsonString(new StringBuilder(), 0).toString();
		JsonParser jp = new JsonParser();
		JsonObject jo = jp.parse(json).getAsJsonObject();
		Gson son=new GsonBuilder().setPrettyPrinting().create();
		String ss=son.toJson(jo);
		return ss;
	}
	
	/**
	 * Converts a map holding an int array to JSON with fastjson, then parses and pretty-prints it
	 * through Gson, the same steps format takes after rendering.
	 */
	public static void main(String[] args) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		int[] array = {0, 1, 2, 3, 3, 4, 5};
		map.put("key", array);
		String json = JSONObject.toJSONString(map);
		JsonParser jp = new JsonParser();
		JsonObject jo = jp.parse(json).getAsJsonObject();
		Gson son=new GsonBuilder().setPrettyPrinting().create();
		son.toJson(jo);
	}
}
