/*
 * Writes a DispatchPacket in the layout NettyDispatchUADecoder reads: outer head, total length,
 * session id, then inner head, inner length, opcode and payload.
 */
package jif.net.nettyimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import jif.net.DispatchPacket;
import jif.net.Packet;
import jif.net.iimpl.IPacket;

public class NettyDispatchUAEncoder extends MessageToByteEncoder<DispatchPacket>{
	
	@Override
	protected void encode(ChannelHandlerContext ctx,DispatchPacket dp, ByteBuf out) throws Exception {
		IPacket packet =dp.packet;
		ByteBuf data=((ByteBuf)packet.getData());
		// 18 is the 10-byte outer header plus the 8-byte inner header. A 5-byte payload gives len
		// 23 and inner length 23-10 = 13.
		int len=18+data.readableBytes();
		ByteBuf buf = Unpooled.buffer(len);
		buf.writeBytes(DispatchPacket.HEAD);
		buf.writeInt(len);
		buf.writeInt(dp.id);
		buf.writeBytes(Packet.HEAD);
		buf.writeInt(len-10);
		buf.writeShort(packet.getOpCode());
		// Advances the payload's reader index, so the packet's data buffer is read out by
		// encoding.
		buf.writeBytes(data);
		out.writeBytes(buf);
	}
	

}
