/*
 * Turns the byte stream into Cmd objects, looping so that one read can yield several packets, and
 * leaves an incomplete packet in the buffer for the next call.
 */
package com.xy.net.tcp;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.IOException;
import java.util.List;

/**
 * Reads "UA" packets (as SessionCmdEncoder writes them) into Cmds; waits for a whole packet.
 */
public class SessionCmdDecoder extends ByteToMessageDecoder {
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		// Eight bytes cover head, length and opcode; len counts the whole packet, so a 10-byte
		// body gives 18.
		while (in.readableBytes() >= 8) {
			int pos = in.readerIndex();
			if (in.getByte(pos) != 'U' || in.getByte(pos + 1) != 'A') {
				throw new IOException("UA head error.");
			}
			int len = in.getInt(pos + 2);
			if (len < 8) {
				throw new IOException("UA length error.");
			}
			// Only get calls, which do not move the reader index, have run so far, so returning
			// keeps the partial packet intact.
			if (in.readableBytes() < len) {
				return;
			}
			in.skipBytes(6);
			short opCode = in.readShort();
			byte[] data = new byte[len - 8];
			in.readBytes(data);
			out.add(new Cmd(opCode, data));
		}
	}
}
