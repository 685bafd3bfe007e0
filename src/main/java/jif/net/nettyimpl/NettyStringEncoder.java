/*
 * Writes each outbound CqPacket as the two-byte head followed by whatever the packet's writeToBuf
 * emits. At priority 0 it also logs packets whose service code is not filtered.
 */
package jif.net.nettyimpl;

import com.xy.log.SLog;
import com.xy.net.CqPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class NettyStringEncoder extends MessageToByteEncoder<CqPacket> {
    static final byte[] HEAD = { (byte) 'U', (byte) 'A' };

    public NettyStringEncoder(boolean preferDirect) {
        super(preferDirect);
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, CqPacket msg, ByteBuf out) throws Exception {
        out.writeBytes(HEAD);
        msg.writeToBuf(out);

        if (SLog.priority == 0 && !CqPacket.filterPrintCCode.contains(msg.service)) {
            SLog.debug("send="+msg.toJsonString());
        }
    }
}
