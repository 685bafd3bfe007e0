package com.xy.cq;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import com.xy.admin.AdminPacketHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import jif.net.Packet;
import jif.opcode.OpCode;

/**
 * The admin tool on the admin port, framing jif.net.Packet as the server's NettyUADecoder and
 * NettyUAEncoder do: 'U' 'A', int total length (header included), short opcode, then the body as
 * Packet itself writes and reads it.
 */
public class AdminClient implements Closeable {
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;

	public AdminClient(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public void send(Packet packet) throws IOException {
		out.write(frame(packet));
		out.flush();
	}

	/** Sends the frame in two writes, split inside the body, as TCP may deliver it. */
	public void sendInTwo(Packet packet) throws Exception {
		byte[] frame = frame(packet);
		out.write(frame, 0, frame.length - 3);
		out.flush();
		Thread.sleep(200);
		out.write(frame, frame.length - 3, 3);
		out.flush();
	}

	private static byte[] frame(Packet packet) throws IOException {
		ByteBuf data = (ByteBuf) packet.getData();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream frame = new DataOutputStream(bytes);
		frame.write(Packet.HEAD);
		frame.writeInt(8 + data.readableBytes());
		frame.writeShort(packet.getOpCode());
		data.getBytes(data.readerIndex(), frame, data.readableBytes());
		return bytes.toByteArray();
	}

	/** The next packet of the server, or null when none comes within the read timeout. */
	public Packet read() throws IOException {
		try {
			if (in.readByte() != 'U' || in.readByte() != 'A') {
				throw new IOException("UA head error.");
			}
		} catch (SocketTimeoutException e) {
			return null;
		}
		byte[] body = new byte[in.readInt() - 8];
		short opCode = in.readShort();
		in.readFully(body);
		return new Packet(opCode, Unpooled.copiedBuffer(body));
	}

	/** Sends the request and returns the first reply with the given opcode or ADMIN_ERROR; null at timeout. */
	public Packet call(Packet request, int reply) throws IOException {
		send(request);
		for (Packet p = read(); p != null; p = read()) {
			if (p.getOpCode() == reply || p.getOpCode() == OpCode.ADMIN_ERROR) {
				return p;
			}
		}
		return null;
	}

	/** A request: the opcode, then the serial and the given fields (Integer, String, Byte). */
	public static Packet packet(int opCode, int serial, Object... fields) {
		Packet p = new Packet((short) opCode);
		p.putInt(serial);
		for (Object f : fields) {
			if (f instanceof Integer) {
				p.putInt((Integer) f);
			} else if (f instanceof Byte) {
				p.put((Byte) f);
			} else {
				p.putString((String) f);
			}
		}
		return p;
	}

	/** Logs in with the password the server holds; returns the 6002 reply. */
	public Packet login(String name) throws IOException {
		return call(packet(6001, 1, name, AdminPacketHandler.gmPassword), 6002);
	}

	public void close() throws IOException {
		socket.close();
	}
}
