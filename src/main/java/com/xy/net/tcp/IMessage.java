package com.xy.net.tcp;

/**
 * A message sent as a packet of its opcode.
 */
public interface IMessage {
	short getOpCode();
}
