/*
 * Runs a Netty TCP server on its own thread and gives each accepted channel a NettyIoSession,
 * passing session creation, received messages and closing on to the ISessionHandler. bind blocks
 * its caller until the port is bound or binding fails, while the server thread then waits for the
 * listening channel to close. Each child pipeline gets a decoder/encoder pair chosen by uaProto, a
 * one-second write timeout and the inner NettyIoHandler. A session is stored both in allSessions
 * and in a channel attribute under KEY. setSessionHandler has to be called before clients connect,
 * because the handler callbacks use getSessionHandler() without a null check.
 */
package jif.net.nettyimpl;

import com.xy.log.SLog;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.AttributeKey;
import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jif.net.ISessionHandler;
import jif.net.iimpl.IAccepter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyAccepter implements IAccepter
{
	private static final Logger log = LoggerFactory.getLogger(NettyAccepter.class);

	private ISessionHandler sessionHandler;
	private EventLoopGroup bossGroup;
	/**
	 * Filled when a channel registers and emptied when it closes. channelActive and channelRead
	 * look sessions up here, which relies on registration having run first.
	 */
	private ConcurrentHashMap<Channel, NettyIoSession> allSessions=new ConcurrentHashMap<Channel, NettyIoSession>();
	/**
	 * The attribute is cleared with getAndSet(null) on close, so only the first of channelInactive
	 * and channelUnregistered notifies sessionClosed for a channel.
	 */
	public static final AttributeKey<NettyIoSession> KEY = AttributeKey.valueOf("IO");
	
	/**
	 * Does nothing; bind receives the address and protocol choice directly.
	 */
	@Override
	public void init(String ip, int port, boolean proxy)
	{
	}
	@Override
	public void bind(final String ip, final int port, final boolean uaProto) throws IOException, InterruptedException
	{
		// Lets bind return once binding has finished either way. The finally block counts down as
		// well, so the caller is released if the thread leaves early.
		final CountDownLatch bound = new CountDownLatch(1);
		// One-slot array so the anonymous thread can pass a bind failure back to the caller, who
		// rethrows it as IOException.
		final Throwable[] failure = new Throwable[1];
		new Thread("ClientAccepter"){
			@Override
			public void run()
			{
				// Stored in a field so close() can shut it down; the work group stays local and is
				// shut down only in this thread's finally block.
				bossGroup = new NioEventLoopGroup();
				EventLoopGroup workGroup = new NioEventLoopGroup();
				try
				{
					ServerBootstrap sb = new ServerBootstrap();
					sb.group(bossGroup, workGroup)
						.channel(NioServerSocketChannel.class)
						.option(ChannelOption.SO_BACKLOG, 1024)
						.option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 20*1024*1024) //水位线
						.option(ChannelOption.WRITE_BUFFER_LOW_WATER_MARK, 10*1024*1024)
						.option(ChannelOption.SO_SNDBUF, 1024*1024)
						.option(ChannelOption.SO_RCVBUF, 128*1024)
						.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
						.option(ChannelOption.SO_KEEPALIVE, true)
						.option(ChannelOption.TCP_NODELAY, true)
						.option(ChannelOption.SO_REUSEADDR, true)  //地址复用
						.option(ChannelOption.CONNECT_TIMEOUT_MILLIS,5000)  //连接的超时时间
						.childHandler(new ChannelInitializer<SocketChannel>() {
							@Override
							protected void initChannel(SocketChannel ch) throws Exception
							{
								SLog.info("connected...; Client:" + ch.remoteAddress());
								// uaProto chooses the framed UA codec; otherwise the string codec
								// is used.
								if (uaProto) {
									ch.pipeline().addLast("decoder", new NettyUADecoder());
									ch.pipeline().addLast("encoder", new NettyUAEncoder());
								}
								else {
									ch.pipeline().addLast("decoder", new NettyStringDecoder());
									ch.pipeline().addLast("encoder", new NettyStringEncoder(true));
								}
								// A write still pending after 1000 ms raises an exception and
								// closes the channel, so one slow client cannot hold write buffers
								// for long.
								ch.pipeline().addLast(new WriteTimeoutHandler(1000, TimeUnit.MILLISECONDS));
								ch.pipeline().addLast(new NettyIoHandler());
							}
						});
					// await rather than sync, so a failed bind is read from the future instead of
					// being thrown on this thread.
					ChannelFuture cf = sb.bind(ip, port).await();
					if (!cf.isSuccess()) {
						failure[0] = cf.cause();
						return;
					}
					// Released before waiting on closeFuture, so bind returns while the server
					// keeps running.
					bound.countDown();
					SLog.info(" started and listen on " + cf.channel().localAddress());
					Channel channel = cf.channel();
					// Blocks this thread until the listening channel closes, for example when
					// close() shuts down the boss group it is registered on.
					channel.closeFuture().sync();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally {
					// Harmless after a successful bind, because the latch is already at zero.
					bound.countDown();
					try {
						workGroup.shutdownGracefully().sync();
						bossGroup.shutdownGracefully().sync();
						SLog.info("group.shutdownGracefully().sync()");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		bound.await();
		if (failure[0] != null) {
			throw new IOException(failure[0]);
		}
	}

	public ISessionHandler getSessionHandler() {
		return sessionHandler;
	}

	@Override
	public void setSessionHandler(ISessionHandler sessionHandler) {
		this.sessionHandler = sessionHandler;
	}

	private static final ByteBuf HEARTBEAT_SEQUENCE = Unpooled.unreleasableBuffer(Unpooled.copiedBuffer("Heartbeat", CharsetUtil.UTF_8));
	class NettyIoHandler extends ChannelInboundHandlerAdapter
	{
		@Override
		public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
			  super.channelRegistered(ctx);
			  // Created at registration so the session already exists when channelActive and
			  // channelRead look it up.
			  NettyIoSession session=new NettyIoSession(ctx);
			  ctx.channel().attr(KEY).set(session);
			  allSessions.put(ctx.channel(), session);
		}		
		
		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			super.channelActive(ctx);
			NettyIoSession ioSession=allSessions.get(ctx.channel());
			getSessionHandler().sessionCreated(ioSession);
		}
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg)
				throws Exception {
			 	NettyIoSession session=allSessions.get(ctx.channel());
				getSessionHandler().messageReceived(session, msg);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			// Atomic take-and-clear: whichever closing callback runs first gets the session, and
			// the other one sees null and skips.
			NettyIoSession session=ctx.channel().attr(KEY).getAndSet(null);
			if(session != null) {
				getSessionHandler().sessionClosed(session);
				allSessions.remove(ctx.channel());
				SLog.info("channelInactive"+ctx.channel().remoteAddress()); 
			}
		}
		@Override
		public void channelUnregistered(ChannelHandlerContext ctx)
				throws Exception {
			// Propagates the event first, then runs the same once-only close logic as
			// channelInactive.
			ctx.fireChannelUnregistered();
			NettyIoSession session=ctx.channel().attr(KEY).getAndSet(null);
			if(session != null) {
				getSessionHandler().sessionClosed(session);
				allSessions.remove(ctx.channel());
				SLog.info("channelUnregistered"+ctx.channel().remoteAddress());
			}
		}
		
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			// Idle events come from the IdleStateHandler added by NettyIoSession.setIdleTime. Any
			// idle kind closes the channel, which then goes through channelInactive.
			if(evt instanceof IdleStateEvent)
			{
				IdleStateEvent event = (IdleStateEvent) evt;
				String type = null;
				if(event.state() == IdleState.READER_IDLE) {
					type = "read idle";
			     } else if(event.state() == IdleState.WRITER_IDLE) {
			    	 type = "write idle";
			     } else if(event.state() == IdleState.ALL_IDLE) {
			    	 type = "all idle";
			     }
				 SLog.error(ctx.channel().remoteAddress()  +"超时类型：" + type);
			     ctx.close();
			}
		     else
		    	 super.userEventTriggered(ctx, evt);
		} 
		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			new Exception(cause).printStackTrace(); 
			Channel channel = ctx.channel();
			// Only an active channel is closed; the exception is printed either way.
			if(channel.isActive())
				ctx.close();
		}
		
		
	}	

	@Override
	public void close() {
		// Shutting down the boss group closes the listening channel registered on it. That frees
		// the server thread to shut down the work group in its finally block.
		if(bossGroup!=null){
			try {
				bossGroup.shutdownGracefully().sync();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(allSessions!=null) allSessions.clear();
	}

}
