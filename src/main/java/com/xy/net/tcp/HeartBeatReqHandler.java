package com.xy.net.tcp;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.nio.ByteBuffer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jif.opcode.OpCode;

/**
 * Keeps a client connection alive: sends a time-sync request every minute, so the peer's reply
 * arrives well within the connection's read timeout; the replies are consumed here.
 */
public class HeartBeatReqHandler extends ChannelInboundHandlerAdapter {
	private static final int INTERVAL_SECONDS = 60;

	private ScheduledFuture<?> heartBeat;

	@Override
	public void channelActive(final ChannelHandlerContext ctx) throws Exception {
		heartBeat = ctx.executor().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				byte[] time = ByteBuffer.allocate(4).putInt((int) (System.currentTimeMillis() / 1000)).array();
				ctx.writeAndFlush(new Cmd(OpCode.TIME_SYN_CLIENT, time));
			}
		}, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
		super.channelActive(ctx);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		if (msg instanceof Cmd && ((Cmd) msg).opCode == OpCode.TIME_SYN_SERVER) {
			return;
		}
		super.channelRead(ctx, msg);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		if (heartBeat != null) {
			heartBeat.cancel(false);
			heartBeat = null;
		}
		super.channelInactive(ctx);
	}
}
