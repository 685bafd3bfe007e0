/*
 * Pairs an integer id with a packet, and holds a shared two-byte HEAD constant.
 */
package jif.net;

import jif.net.iimpl.IPacket;

/**
 * 功能描述:<br /> 数据包分发类。
 * 
 */
public class DispatchPacket
{
	public int id;

	public IPacket packet;

	public final static byte[] HEAD = new byte[]
	{ 68, 65 };

	public DispatchPacket(int id, IPacket packet)
	{
		this.id = id;
		this.packet = packet;
	}
}
