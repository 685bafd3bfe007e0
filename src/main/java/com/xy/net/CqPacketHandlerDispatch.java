package com.xy.net;

import java.util.HashMap;

import jif.net.ClientSession;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按指令码把数据包分发给已注册的处理器
 */
public class CqPacketHandlerDispatch implements PacketHandler {
	protected final static Logger log = LoggerFactory.getLogger(CqPacketHandlerDispatch.class);

	// 单个opcode处理超过该毫秒数, 就记录日志
	public static int OPCODE_TIME_THRESHOLD = 10;

	public static final String PLAYER = "player_dispatch";

	/**
	 * 分发器标识
	 */
	protected String id;

	protected HashMap<Short, PacketHandler> handlers = new HashMap<>();

	public CqPacketHandlerDispatch() {
		this.handlers = new HashMap<>();
	}

	public CqPacketHandlerDispatch(String id) {
		this();
		this.id = id;
	}

	public void register(short cccode, PacketHandler pjHandler) {
		handlers.put(cccode, pjHandler);
	}

	public void register(short[] cccodes, PacketHandler pjHandler) {
		for (short cccode : cccodes) {
			register(cccode, pjHandler);
		}
	}

	/**
	 * 清理监听
	 * 
	 * @param opcode
	 */
	public void unregister(String opcode) {
		try {
			handlers.remove(Short.valueOf(opcode));
		} catch (NumberFormatException e) {
			// 非指令码的字符串, 不存在对应的处理器
		}
	}

	/**
	 * 对opcodes 重复进行 unregister
	 * 
	 * @param opcodes
	 */
	public void unregister(String[] opcodes) {
		for (String opcode : opcodes) {
			unregister(opcode);
		}
	}

	@Override
	public void handle(IPacket packet, ClientSession session) throws Exception {
		CqPacket cqPacket = (CqPacket) packet;

		short opcode = cqPacket.getCCode();
		PacketHandler handler = handlers.get(opcode);
		if (handler == null) {
			return;
		}

		long t1 = System.nanoTime();
		{
			handler.handle(cqPacket, session);
		}
		long t2 = System.nanoTime();
		long t = (t2 - t1) / 1000000;

		// 处理耗时过长时记录
		if (t > OPCODE_TIME_THRESHOLD) {
			log.info("[OPCODETOOLONG][{},{}]", opcode, t);
		}
	}

	public String getId() {
		return id;
	}
}
