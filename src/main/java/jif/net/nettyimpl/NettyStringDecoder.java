/*
 * Splits the inbound byte stream into frames and turns each frame's payload into a CqPacket. A
 * frame is a two-byte head, a 4-byte payload length that excludes the 6 header bytes, and then the
 * payload. A partial frame is left in the decoder's cumulation until more bytes arrive.
 */
package jif.net.nettyimpl;

import com.xy.log.SLog;
import com.xy.net.CqPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.IOException;
import java.util.List;

public class NettyStringDecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        int size = in.readableBytes();
        if (size <= 0) return;
        // Needs more than 6 readable bytes, that is, a full header plus at least one payload byte.
        // For example, 16 readable bytes with headLen 10 gives exactly one frame.
        while (size > 6) {
            // The mark lets the header be un-read if the payload has not fully arrived.
            in.markReaderIndex();
            //  head
            byte head1 = in.readByte();
            byte head2 = in.readByte();
            if (head1 != (byte) 'U' || head2 != (byte) 'A') {
                throw new IOException("UA head error.");
            }
            int headLen = in.readInt();

            size -= 6;
            if (headLen <= 0) {
                throw new IOException("UA length error.");
            }
            if (size < headLen) {
                in.resetReaderIndex();
                break;
            }

            byte[] msg = new byte[headLen];
            in.readBytes(msg);

            size -= headLen;

            final CqPacket packet = new CqPacket();
            packet.parse(msg);

            out.add(packet);

            // Logs only at priority 0, and only for codes not listed in filterPrintCCode.
            if (SLog.priority == 0 && !CqPacket.filterPrintCCode.contains(packet.getCCode())) {
                SLog.debug("recv:"+packet.toString(false));
            }
        }
    }
}
