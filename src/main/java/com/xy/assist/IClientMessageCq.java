/*
 * Base for client messages that carry a serial number, read and write themselves through a Packet,
 * and report a client code.
 */
package com.xy.assist;

import com.xy.net.tcp.IMessage;

import jif.net.Packet;

public abstract class IClientMessageCq implements IMessage {
	/**
	 * 序号
	 */
	public int serial;

	
	public abstract void readFrom(Packet buff);

	public abstract void writeTo(Packet buff);
	
 
	public abstract short getCCode();
}
