package com.xy.cq;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import com.xy.net.CqPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * A game client on the player port, framing packets as the server's NettyStringDecoder and
 * NettyStringEncoder do: 'U' 'A', then the CqPacket body as CqPacket itself writes and parses it.
 */
public class TestClient implements Closeable {
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;

	public TestClient(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public void send(CqPacket packet) throws Exception {
		ByteBuf buf = Unpooled.buffer();
		buf.writeByte('U');
		buf.writeByte('A');
		packet.writeToBuf(buf);
		byte[] bytes = new byte[buf.readableBytes()];
		buf.readBytes(bytes);
		out.write(bytes);
		out.flush();
	}

	/** The next packet of the server, or null when none comes within the read timeout. */
	public CqPacket read() throws Exception {
		try {
			if (in.readByte() != 'U' || in.readByte() != 'A') {
				throw new IOException("UA head error.");
			}
		} catch (SocketTimeoutException e) {
			return null;
		}
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		CqPacket packet = new CqPacket();
		packet.parse(body);
		return packet;
	}

	/** Reads until a packet of the given service arrives, skipping the others; null at timeout. */
	public CqPacket await(int service) throws Exception {
		for (CqPacket p = read(); p != null; p = read()) {
			if (p.service == service) {
				return p;
			}
		}
		return null;
	}

	/** Sends the request and waits for the server's packet of the same service. */
	public CqPacket call(CqPacket request) throws Exception {
		send(request);
		return await(request.service);
	}

	public void close() throws IOException {
		socket.close();
	}
}
