/*
 * Lets Netty's length-field decoder cut frames and then parses each payload into a CqPacket. The
 * frame layout is 2 leading bytes, a 4-byte payload length, and the payload.
 */
package jif.net.nettyimpl;

import com.xy.log.SLog;
import com.xy.net.CqPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

public class NettyStringDecoder2 extends LengthFieldBasedFrameDecoder {
    public NettyStringDecoder2() {
        // The arguments are maxFrameLength 10240, length field at offset 2, length field 4 bytes
        // wide, no length adjustment, and strip the 6 header bytes. A frame of 6+length bytes
        // therefore yields just the payload, and larger frames are rejected by the base class. The
        // head bytes are not checked.
        super(10240, 2, 4, 0, 6);
    }

    //  bin
    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf frame = null;
        frame = (ByteBuf) super.decode(ctx, in);
        if (frame == null) {
            return null;
        }

        //  read and decode
        final int len = frame.readableBytes();
        final byte[] msg = new byte[len];
        frame.readBytes(msg);
        // The frame from the superclass is a retained buffer, so it is released once its bytes
        // have been copied out.
        frame.release();

        final CqPacket packet = new CqPacket();
        packet.parse(msg);

        if (!CqPacket.filterPrintCCode.contains(packet.getCCode())) {
            SLog.debug("recv:"+packet.toString(false));
        }

        return packet;
    }
}
