/*
 * Routes each packet to the handler registered for its code, times the call, and logs when it runs
 * longer than OPCODE_TIME_THRESHOLD milliseconds. Subclasses can override getOpCode to dispatch by
 * another code.
 */
package jif.packethandler;

import java.util.HashMap;

import jif.net.ClientSession;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按指令码把数据包分发给已注册的处理器
 */
public class PacketHandlerDispatch implements PacketHandler {
	protected final static Logger log = LoggerFactory.getLogger(PacketHandlerDispatch.class);

	// 单个opcode处理超过该毫秒数, 就记录日志
	public static int OPCODE_TIME_THRESHOLD = 10;

	/**
	 * 分发器标识
	 */
	protected String id;

	/**
	 * Registering a code again replaces its handler.
	 */
	protected HashMap<Integer, PacketHandler> handlers = new HashMap<Integer, PacketHandler>();

	public PacketHandlerDispatch(String id) {
		this.id = id;
	}

	public void register(int opcode, PacketHandler handler) {
		handlers.put(opcode, handler);
	}

	public void register(int[] opcodes, PacketHandler handler) {
		for (int opcode : opcodes) {
			register(opcode, handler);
		}
	}

	public void unregister(int opcode) {
		handlers.remove(opcode);
	}

	public void unregister(int[] opcodes) {
		for (int opcode : opcodes) {
			unregister(opcode);
		}
	}

	/** The code the packet is dispatched by. */
	protected int getOpCode(IPacket packet) {
		return packet.getOpCode();
	}

	@Override
	public void handle(IPacket packet, ClientSession session) throws Exception {
		int opcode = getOpCode(packet);
		PacketHandler handler = handlers.get(opcode);
		if (handler == null) {
			// A packet with no handler is dropped without notice.
			return;
		}

		long t1 = System.nanoTime();
		// An exception from the handler propagates and skips the timing log.
		handler.handle(packet, session);
		// Whole milliseconds, truncated: 10.9 ms counts as 10, which does not exceed the default
		// 10, so it is not logged.
		long t = (System.nanoTime() - t1) / 1000000;

		// 处理耗时过长时记录
		if (t > OPCODE_TIME_THRESHOLD) {
			log.info("[OPCODETOOLONG][{},{}]", opcode, t);
		}
	}

	public String getId() {
		return id;
	}
}
