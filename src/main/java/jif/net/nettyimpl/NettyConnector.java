/*
 * Client side of the same session model: connect opens a TCP connection whose pipeline decodes and
 * encodes session commands, closes after four minutes without reads and includes a
 * HeartBeatReqHandler. It passes activation, messages and closing to the ISessionHandler through a
 * per-connection NettyIoSession. connect blocks until that connection closes. If init enabled
 * retry, it sleeps five seconds and reconnects in a loop; otherwise it returns, or rethrows
 * failures as IOException. Every attempt reuses the one event loop group that close() shuts down.
 */
package jif.net.nettyimpl;

import com.xy.net.tcp.HeartBeatReqHandler;
import com.xy.net.tcp.ISessionLifeCycle;
import com.xy.net.tcp.SessionCmdDecoder;
import com.xy.net.tcp.SessionCmdEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jif.net.ISessionHandler;
import jif.net.iimpl.IConnector;

public class NettyConnector implements IConnector { 

	private String host;
	private int port;
	private ISessionHandler handler;
	private ISessionLifeCycle lifeCycle;
	/**
	 * Created along with the connector and shared by every reconnect attempt.
	 */
	private EventLoopGroup workGroup=new NioEventLoopGroup();
	private boolean retryOnDisconnect;
	
	public void setSessionLifeCycle(ISessionLifeCycle lifeCycle){
		this.lifeCycle=lifeCycle;
	}
	
	@Override
	public void init(String ip, int port, boolean retry) {
		// A null ip is rejected here. connect later overwrites host and port but keeps the retry
		// flag set here.
		if(ip==null) throw new IllegalArgumentException();
		this.host=ip;
		this.port=port;
		this.retryOnDisconnect=retry;
	}

	@Override
	public void connect(String ip, int port, boolean proxy) throws IOException, InterruptedException {
		this.host=ip;
		this.port=port;
        while(true){
        	try{
        		Bootstrap b = new Bootstrap();
	            b.group(workGroup); 
	            b.channel(NioSocketChannel.class); 
	            b.handler(new ChannelInitializer<SocketChannel>() {
	            	
	                @Override
	                protected void initChannel(SocketChannel ch) throws Exception {
	                    ch.pipeline().addLast(new SessionCmdDecoder());
	                    ch.pipeline().addLast(new SessionCmdEncoder());
	                    ch.pipeline().addLast(new ReadTimeoutHandler(4, TimeUnit.MINUTES));
	                    ch.pipeline().addLast(new HeartBeatReqHandler());
	                    // The initializer builds a fresh adapter for each channel, so the session
	                    // field belongs to exactly one connection.
	                    ch.pipeline().addLast(new ChannelInboundHandlerAdapter() {
	                    	private NettyIoSession session;

	                    	@Override
	                    	public void channelActive(ChannelHandlerContext ctx) throws Exception {
	                    		session = new NettyIoSession(ctx);
	                    		handler.sessionCreated(session);
	                    		super.channelActive(ctx);
	                    	}

	                    	@Override
	                    	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
	                    		handler.messageReceived(session, msg);
	                    	}

	                    	@Override
	                    	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
	                    		handler.sessionClosed(session);
	                    		super.channelInactive(ctx);
	                    	}
	                    });
	                }
	            });
	            // sync throws if the connection fails; the catch below decides whether to retry or
	            // give up.
	            ChannelFuture future=b.connect(host,port).sync();
	            // Blocks until the peer closes, or until ReadTimeoutHandler closes the channel
	            // after four quiet minutes.
	            future.channel().closeFuture().sync();
	            
        	}catch(Exception e){
        		e.printStackTrace();
        		// Without retry, any Exception ends connect as an IOException. With retry, control
        		// falls through to the five-second sleep and the next attempt.
        		if(!retryOnDisconnect) throw new IOException(e);
        	}catch(Throwable e){
        		// Only non-Exception throwables reach this branch. With retry they are rethrown
        		// after a five-second pause; without retry connect returns quietly.
        		if(retryOnDisconnect){
        			try {
        				Thread.sleep(5000);
        			} catch (Exception e1) {
        			}
        			throw e;
        		}
        		return;
        	}
        	if(retryOnDisconnect){
        		//未最终连接成功
        		try {
        			Thread.sleep(5000);//断线重连期间，休眠5秒
        		} catch (Exception e) {
        			// An interrupted pause still goes on to reconnect.
        			continue;
        		}
        		continue;
        	} 
            return;
        }
	}

	@Override
	public void setSessionHandler(ISessionHandler sessionHandler) {
		handler=sessionHandler;
	}

	@Override
	public void close() {
		// Does not wait for termination; it only starts the shutdown of all connector channels.
		workGroup.shutdownGracefully();
	}

}
