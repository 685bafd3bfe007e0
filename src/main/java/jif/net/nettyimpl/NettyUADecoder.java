/*
 * Decodes frames made of a two-byte head, a 4-byte total length, a 2-byte op code and a payload
 * into Packet objects. The total length counts the head, the length field and the op code. This is
 * the format that NettyUAEncoder writes.
 */
package jif.net.nettyimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.IOException;
import java.util.List;

import jif.net.Packet;

public class NettyUADecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Reads in place: an incomplete frame stays in the decoder's cumulation for the next read.
        ByteBuf buf = in;
        while (buf.readableBytes() > 6) {
            final int pos = buf.readerIndex();
            //  head
            byte head1 = buf.readByte();
            byte head2 = buf.readByte();
            if (head1 != 'U' || head2 != 'A') {
                throw new IOException("UA head error.");
            }
            //  length
            final int len = buf.readInt();
            // The 8-byte minimum covers the head, the length field and the op code, which means an
            // empty payload.
            if (len < 8) {
                throw new IOException("UA length error.");
            }
            // Six bytes have already been consumed, so len-6 more are needed: 2 for the op code
            // and the rest for the payload. For example, len 20 needs 14 more bytes.
            if (buf.readableBytes() < len-6) {
                buf.readerIndex(pos);
                break;
            }
            //  opCode
            final short opCode = buf.readShort();
            // The payload is the total length minus the 8 header bytes.
            final byte[] bytes = new byte[len - 8];
            ByteBuf data = Unpooled.buffer(bytes.length);
            buf.readBytes(bytes);
            data = Unpooled.copiedBuffer(bytes);
            final Packet packet = new Packet(opCode, data);
            out.add(packet);
        }
    }
}
