/*
 * Wraps a Netty socket channel as an IIoSession. Handlers use it to write, close, read and set
 * string-keyed channel attributes, hold an attachment object and turn on idle detection.
 */
package jif.net.nettyimpl;

import com.xy.log.SLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.AttributeKey;

import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

import jif.net.iimpl.IIoSession;

public class NettyIoSession implements IIoSession
{
	/**
	 * The underlying channel, cast from the context's channel; the constructor requires it to be a
	 * SocketChannel.
	 */
	public SocketChannel session;
	public ChannelHandlerContext ctx;
	private Object attachment;
	public NettyIoSession(ChannelHandlerContext ctx)
	{
		this.ctx = ctx;
		session = (SocketChannel) ctx.channel();
	}

	@Override
	public void write(Object message)
	{
		// Messages written to an inactive channel are dropped without notice.
		if(session.isActive())
		{	
			// Writes without waiting when the outbound buffer is below its high-water mark, or
			// when called on the channel's own event loop, where blocking on the future would not
			// be allowed. Otherwise the calling thread waits for the flush, which slows producers
			// down.
			if(session.isWritable() || session.eventLoop().inEventLoop())
				session.writeAndFlush(message);
			else
				try {
					long t1=System.currentTimeMillis();
					session.writeAndFlush(message).sync();
					SLog.info("writeAndFlush.sync:t="+(System.currentTimeMillis()-t1));
				} catch (InterruptedException e) {
					e.printStackTrace();
					session.close();
				}
		}

	}

	@Override
	public void close() {
		session.close();
	}

	@Override
	public Object getAttribute(String key) {
		// AttributeKey.valueOf returns one shared key per name, so setAttribute and getAttribute
		// with the same string reach the same value.
		return session.attr(AttributeKey.valueOf(key)).get();
	}
	@Override
	public SocketAddress getRemoteAddress() {
		return session.remoteAddress();
	}
	@Override
	public Object getAttachment() {
		return this.attachment;
	}
	@Override
	public void setAttachment(Object object) {
		this.attachment=object;
	}
	@Override
	public void setIdleTime(int idleSeconds) {
		// Uses one timeout in seconds for read, write and all-idle states. An existing idle
		// handler is replaced; otherwise the new one goes at the front of the pipeline.
		IdleStateHandler handler = new IdleStateHandler(idleSeconds, idleSeconds, idleSeconds, TimeUnit.SECONDS);
		IdleStateHandler old = session.pipeline().get(IdleStateHandler.class);
		if(old != null)
			session.pipeline().replace(old, "idleStateHandler", handler);
		else
			session.pipeline().addFirst("idleStateHandler", handler);
	}
	@Override
	public void setAttribute(String key, Object value) {
		session.attr(AttributeKey.valueOf(key)).set(value);
	}
	@Override
	public boolean isConnected() {
		// Reports whether the channel is open, not whether it is active.
		return session.isOpen();
	}

}
