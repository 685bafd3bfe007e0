/*
 * Splits the inbound byte stream into DispatchPacket frames. A 10-byte outer header (head, int
 * total length, int session id) wraps an inner packet with an 8-byte header (head, int inner
 * length, short opcode) followed by the payload. Complete frames are decoded in a loop; a partial
 * frame is left for the next read.
 */
package jif.net.nettyimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.IOException;
import java.util.List;

import jif.net.DispatchPacket;
import jif.net.Packet;

/*
 * 数据包完整性校验，并把解析的DispatchPacket包传给下个流程
 * 
 */
public class NettyDispatchUADecoder extends ByteToMessageDecoder {

	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
			throws Exception {
		// Reads in place: an incomplete frame stays in the decoder's cumulation for the next read.
		ByteBuf buf = in;
	    while(buf.readableBytes()> 10) {//连续解析DispatchPacket数据包，直至不够一个packet大小
			// 记录包头开始的index
			int pos = buf.readerIndex();
			// 读取包头 "DA"
			if (buf.readByte() != 68 || buf.readByte() != 65) {
				// 不是协议包
				buf.readerIndex(pos+1);
				// Skips a single byte past the bad header position and tries again, so the stream
				// resynchronises on the next valid head.
				continue;
			}
			// len counts the whole frame including the 10-byte outer header, so (len-10) bytes
			// must follow.
			int len=buf.readInt(); 
			int sessionId = buf.readInt(); 
			// 检查包的长度是否达到 len字节，未达到，则重置读指针
			if (buf.readableBytes() >= (len-10)) {
				//读内层包头 "UA"
				if (buf.readByte() != 85 || buf.readByte() != 65) {
					throw new IOException("UA head error");
				}
				
				int plen=buf.readInt();
				short opCode=buf.readShort();
				// plen includes the 8-byte inner header: a 5-byte payload gives plen 13. A value
				// below 8 or past the readable bytes cannot be framed.
				if (plen < 8 || plen - 8 > buf.readableBytes()) {
					throw new IOException("UA length error");
				}
				byte[] bytes = new byte[plen-8];
				ByteBuf data=Unpooled.buffer(bytes.length);
				buf.readBytes(bytes);
				data=Unpooled.copiedBuffer(bytes);
				Packet packet=new Packet(opCode,data);
				DispatchPacket dp=new DispatchPacket(sessionId,packet);
				out.add(dp);
			} else {
				// Rewinds to the frame start so the next call reads the full header again once
				// more bytes arrive.
				buf.readerIndex(pos);
				break;
			}
		}
	}

}
