/*
 * Serves admin sessions that come through a dispatch proxy rather than a listening socket. bind()
 * creates one event loop and connects out to the proxy. ProxyHandler logs in with PROXY_LOGIN
 * under id 0, then routes each DispatchPacket by its id: the first packet of an id creates a
 * ProxiedSession, and PROXY_SESSION_DISCONNECT closes it. All proxied sessions share the proxy
 * channel and the proxied map. Losing the channel closes them all and schedules a new connection
 * after 5 seconds, and a failed connect does the same.
 */
package jif.net;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import jif.net.iimpl.IIoSession;
import jif.net.iimpl.IPacket;
import jif.net.nettyimpl.NettyDispatchUADecoder;
import jif.net.nettyimpl.NettyDispatchUAEncoder;
import jif.opcode.OpCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Admin sessions reached through a dispatch proxy: connects out to the proxy, logs in with the
 * password, and turns the "DA" frames of each proxied session id into a session of its own.
 * Reconnects 5 s after the proxy connection drops or cannot be made.
 */
public class AdminDispatchClientSessionService extends DirectClientSessionService
{
	private static final Logger log = LoggerFactory.getLogger(AdminDispatchClientSessionService.class);

	private String proxyAddr;
	private int proxyPort;
	private String proxyPass;

	private EventLoopGroup group;
	private ISessionHandler sessionHandler;
	/**
	 * Only sessions in this map count as connected; each close path removes the id first, so
	 * sessionClosed runs once per session.
	 */
	private Map<Integer, ProxiedSession> proxied = new ConcurrentHashMap<Integer, ProxiedSession>();

	public AdminDispatchClientSessionService(String address, String reportAddress, int port,
			String proxyAddr, int proxyPort, String proxyPass, PacketHandler handler)
	{
		super(address, reportAddress, port, handler);
		this.proxyAddr = proxyAddr;
		this.proxyPort = proxyPort;
		this.proxyPass = proxyPass;
	}

	public void bind() throws IOException, InterruptedException
	{
		sessionHandler = new DirectClientSessionHandler();
		// One thread runs the proxy channel and the reconnect timer, so ProxyHandler callbacks
		// never overlap.
		group = new NioEventLoopGroup(1);
		connect();
	}

	private ChannelFuture connect()
	{
		Bootstrap b = new Bootstrap();
		b.group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				ch.pipeline().addLast(new NettyDispatchUADecoder(), new NettyDispatchUAEncoder(), new ProxyHandler());
			}
		});
		return b.connect(proxyAddr, proxyPort).addListener(new ChannelFutureListener() {
			public void operationComplete(ChannelFuture f) {
				if (!f.isSuccess()) {
					log.info("[ADMINDISPATCH]CONNECT FAILED[" + proxyAddr + ":" + proxyPort + "]");
					reconnect();
				}
			}
		});
	}

	private void reconnect()
	{
		// Runs on the same group, so a failed retry schedules the next, every 5 seconds, until one
		// connects.
		group.schedule(new Runnable() {
			public void run() {
				connect();
			}
		}, 5, TimeUnit.SECONDS);
	}

	class ProxyHandler extends ChannelInboundHandlerAdapter
	{
		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			Packet login = new Packet(OpCode.PROXY_LOGIN);
			login.putString(proxyPass);
			// Id 0 carries the login for the connection, not for a proxied client.
			ctx.writeAndFlush(new DispatchPacket(0, login));
			log.info("[ADMINDISPATCH]LOGIN[" + proxyAddr + ":" + proxyPort + "]");
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			DispatchPacket dp = (DispatchPacket) msg;
			if (dp.packet.getOpCode() == OpCode.PROXY_SESSION_DISCONNECT) {
				// remove, not get, so a disconnect for an unknown or already closed id does
				// nothing.
				ProxiedSession s = proxied.remove(dp.id);
				if (s != null) {
					sessionHandler.sessionClosed(s);
				}
				return;
			}
			ProxiedSession s = proxied.get(dp.id);
			if (s == null) {
				// The packet that creates the session is also delivered to it.
				s = new ProxiedSession(dp.id, ctx.channel());
				proxied.put(dp.id, s);
				sessionHandler.sessionCreated(s);
			}
			sessionHandler.messageReceived(s, dp.packet);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			// Iterates a copy and removes each id before sessionClosed, so a close() called from
			// the handler finds nothing to remove and neither reports the session twice nor writes
			// to the dead channel.
			for (ProxiedSession s : new ArrayList<ProxiedSession>(proxied.values())) {
				proxied.remove(s.id);
				try {
					sessionHandler.sessionClosed(s);
				} catch (Exception e) {
					log.error(e.toString(), e);
				}
			}
			log.info("[ADMINDISPATCH]DISCONNECTED[" + proxyAddr + ":" + proxyPort + "]");
			reconnect();
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			log.error(cause.toString(), cause);
			// Closing leads to channelInactive, which closes the sessions and reconnects.
			ctx.close();
		}
	}

	/** One proxied admin session; its packets go through the proxy connection under its id. */
	class ProxiedSession implements IIoSession
	{
		final int id;
		final Channel channel;
		private Object attachment;
		private Map<String, Object> attributes = new HashMap<String, Object>();

		ProxiedSession(int id, Channel channel) {
			this.id = id;
			this.channel = channel;
		}

		public void write(Object message) {
			// Wrapped with this session's id so the proxy can route it; the message must be an
			// IPacket.
			channel.writeAndFlush(new DispatchPacket(id, (IPacket) message));
		}

		/** Tells the proxy to drop the session, then closes it here. */
		public void close() {
			// Only one caller can remove the id, so the disconnect is sent and sessionClosed is
			// called at most once.
			if (proxied.remove(id) != null) {
				channel.writeAndFlush(new DispatchPacket(id, new Packet(OpCode.PROXY_SESSION_DISCONNECT)));
				try {
					sessionHandler.sessionClosed(this);
				} catch (Exception e) {
					log.error(e.toString(), e);
				}
			}
		}

		public Object getAttribute(String name) {
			return attributes.get(name);
		}

		public void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}

		public SocketAddress getRemoteAddress() {
			return channel.remoteAddress();
		}

		public Object getAttachment() {
			return attachment;
		}

		public void setAttachment(Object attachment) {
			this.attachment = attachment;
		}

		/** The proxy watches idle clients. */
		public void setIdleTime(int idleTime) {
		}

		public boolean isConnected() {
			// False once the session is removed, even while the shared proxy channel is still up.
			return channel.isActive() && proxied.containsKey(id);
		}
	}
}
