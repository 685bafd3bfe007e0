package com.xy.net.tcp;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import jif.net.Packet;

/**
 * Writes a Cmd as "UA", int length (8 + body), short opcode, body.
 */
public class SessionCmdEncoder extends MessageToByteEncoder<Cmd> {
	@Override
	protected void encode(ChannelHandlerContext ctx, Cmd cmd, ByteBuf out) throws Exception {
		out.writeBytes(Packet.HEAD);
		out.writeInt(8 + cmd.data.length);
		out.writeShort(cmd.opCode);
		out.writeBytes(cmd.data);
	}
}
