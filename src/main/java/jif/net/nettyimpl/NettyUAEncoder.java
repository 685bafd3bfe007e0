/*
 * Frames each outbound Packet as the head, a 4-byte total length, a 2-byte op code and the
 * packet's readable data. This is the layout that NettyUADecoder reads.
 */
package jif.net.nettyimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import jif.net.Packet;

public class NettyUAEncoder extends MessageToByteEncoder<Packet> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Packet msg, ByteBuf out) throws Exception {
        final Packet packet = msg;
        final ByteBuf data = (ByteBuf) packet.getData();
        // The total length includes the 8 header bytes. For example, a 12-byte payload gives a
        // total length of 20.
        final int len = 8 + data.readableBytes();
        final ByteBuf buf = Unpooled.buffer(len);
        buf.writeBytes(Packet.HEAD);
        //  total length
        buf.writeInt(len);
        //  op code
        buf.writeShort(packet.getOpCode());
        // data
        buf.writeBytes(data);
        // Writing the data above advances its reader index, so the packet's data is consumed by
        // encoding.
        out.writeBytes(buf);
    }
}
