package com.xy.net.tcp;

/**
 * A command on a client connection: opcode and body, framed as a "UA" packet.
 */
public class Cmd {
	public short opCode;

	public byte[] data;

	public Cmd(short opCode, byte[] data) {
		this.opCode = opCode;
		this.data = data;
	}
}
