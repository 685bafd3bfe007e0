// Stand-in for the admin proxy (the outside server an `admindispatch` connection logs in to):
// accepts the game server's login (OpCode.PROXY_LOGIN with the password) on one port and admin
// tools on another, and relays each tool's 'U' 'A' frames to the game server inside 'D' 'A'
// frames under a session id of its own, and the answers back. OpCode.PROXY_SESSION_DISCONNECT
// from the game server closes that tool's connection; a tool that disconnects is reported the
// same way.
package jif.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jif.opcode.OpCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminProxy {
	private static final Logger log = LoggerFactory.getLogger(AdminProxy.class);

	private final String password;
	private final ServerSocket serverPort;
	private final ServerSocket toolPort;
	private final Map<Integer, Socket> tools = new ConcurrentHashMap<Integer, Socket>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private volatile DataOutputStream server;

	/** Listens for the game server on serverPort and for admin tools on toolPort (0 = any free port). */
	public AdminProxy(int serverPort, int toolPort, String password) throws IOException {
		this.password = password;
		InetAddress local = InetAddress.getLoopbackAddress();
		this.serverPort = new ServerSocket(serverPort, 5, local);
		this.toolPort = new ServerSocket(toolPort, 5, local);
		thread("AdminProxyServer", () -> acceptServers());
		thread("AdminProxyTools", () -> acceptTools());
	}

	public int getToolPort() {
		return toolPort.getLocalPort();
	}

	/** Whether a game server has logged in, waiting up to timeoutMillis for it. */
	public boolean awaitServer(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (server == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return server != null;
	}

	public void close() throws IOException {
		serverPort.close();
		toolPort.close();
		for (Socket s : tools.values()) {
			s.close();
		}
	}

	private void acceptServers() throws IOException {
		while (true) {
			Socket s = serverPort.accept();
			thread("AdminProxyServerConn", () -> readServer(s));
		}
	}

	/** DA frames of the game server: its login first, then the answers for the tools. */
	private void readServer(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		try {
			while (true) {
				if (in.readByte() != 'D' || in.readByte() != 'A') {
					throw new IOException("DA head error");
				}
				byte[] frame = new byte[in.readInt() - 10];
				int id = in.readInt();
				in.readFully(frame);
				short opCode = (short) (((frame[6] & 0xff) << 8) | (frame[7] & 0xff));
				if (opCode == OpCode.PROXY_LOGIN) {
					if (!password.equals(readString(frame, 8))) {
						log.info("[ADMINPROXY]LOGIN REFUSED");
						return;
					}
					server = out;
					log.info("[ADMINPROXY]LOGIN[ok]");
				} else if (opCode == OpCode.PROXY_SESSION_DISCONNECT) {
					Socket tool = tools.remove(id);
					if (tool != null) {
						tool.close();
					}
				} else if (out == server) {
					Socket tool = tools.get(id);
					if (tool != null) {
						tool.getOutputStream().write(frame);
					}
				}
			}
		} finally {
			if (server == out) {
				server = null;
			}
			s.close();
		}
	}

	private void acceptTools() throws IOException {
		while (true) {
			Socket s = toolPort.accept();
			int id = nextId.getAndIncrement();
			tools.put(id, s);
			thread("AdminProxyTool" + id, () -> readTool(id, s));
		}
	}

	/** UA frames of one admin tool, passed on to the game server under the tool's session id. */
	private void readTool(int id, Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		try {
			while (true) {
				byte head1 = in.readByte();
				byte head2 = in.readByte();
				int len = in.readInt();
				byte[] rest = new byte[len - 6];
				in.readFully(rest);
				DataOutputStream out = server;
				if (out != null) {
					synchronized (out) {
						out.write('D');
						out.write('A');
						out.writeInt(len + 10);
						out.writeInt(id);
						out.write(head1);
						out.write(head2);
						out.writeInt(len);
						out.write(rest);
						out.flush();
					}
				}
			}
		} finally {
			if (tools.remove(id) != null) {
				DataOutputStream out = server;
				if (out != null) {
					synchronized (out) {
						out.write('D');
						out.write('A');
						out.writeInt(18);
						out.writeInt(id);
						out.write(Packet.HEAD);
						out.writeInt(8);
						out.writeShort(OpCode.PROXY_SESSION_DISCONNECT);
						out.flush();
					}
				}
			}
			s.close();
		}
	}

	/** A string as Packet.putString writes it: short length (0x8000 set for UTF-16BE), then the bytes. */
	private static String readString(byte[] b, int pos) {
		int len = ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
		boolean utf16 = (len & 0x8000) != 0;
		return new String(b, pos + 2, len & 0x7fff, utf16 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
	}

	interface IoTask {
		void run() throws IOException;
	}

	private static void thread(String name, IoTask task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (IOException e) {
				log.debug("[ADMINPROXY]" + name + " ended: " + e);
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	/** Runs the stand-in on its own: AdminProxy serverPort toolPort password. */
	public static void main(String[] args) throws Exception {
		new AdminProxy(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
		Thread.currentThread().join();
	}
}
