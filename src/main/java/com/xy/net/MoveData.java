/*
 * Holds one move update (an instance id, x and z position, an angle and a stop flag) and reads or
 * writes it on a ByteStream in one fixed field order.
 */
package com.xy.net;

import jif.io.ByteStream;

public class MoveData {
	public int instId;
	public float x;
	public float z;
	public float angle;
	public boolean stop;
	
	/**
	 * Reads the fields in exactly the order write emits them (int, three floats, boolean), because
	 * the stream carries no tags between them.
	 */
	public void read(ByteStream stream) {
		instId = stream.readInt();
		x = stream.readFloat();
		z = stream.readFloat();
		angle = stream.readFloat();
		stop = stream.readBoolean();
	}
	
	public void write(ByteStream stream) {
		stream.writeInt(instId);
		stream.writeFloat(x);
		stream.writeFloat(z);
		stream.writeFloat(angle);
		stream.writeBoolean(stop);
	}
	
	public String toString(StringBuilder sb) {
		sb.append("\"instId=\"").append(instId).append(",");
		sb.append("\"x=\"").append(x).append(",");
		sb.append("\"z\"=").append(z).append(",");
		sb.append("\"angle\"=").append(angle).append(",");
		sb.append("\"stop\"=").append(stop);
		return sb.toString();
	}
	
	@Override
	public String toString(){
		return toString(new StringBuilder());
	}
}
