/*
 * Extends the library dispatcher so handlers are chosen by the service code of each CqPacket. Adds
 * registration of one handler under many codes and removal by codes given as strings.
 * CqHandlerDispatchManager calls these by dispatcher id.
 */
package com.xy.net;

import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;
import jif.packethandler.PacketHandlerDispatch;

/**
 * 按指令码把数据包分发给已注册的处理器; CqPacket按其service码(getCCode)分发
 */
public class CqPacketHandlerDispatch extends PacketHandlerDispatch {
	/**
	 * Id under which a dispatcher may be stored in CqHandlerDispatchManager. Nothing here
	 * registers it.
	 */
	public static final String PLAYER = "player_dispatch";

	public CqPacketHandlerDispatch(String id) {
		super(id);
	}

	public void register(short[] cccodes, PacketHandler pjHandler) {
		for (short cccode : cccodes) {
			// Registers the same handler instance once per code, in array order.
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
			// For example, "3001" removes the handler for role_userlogin. Text such as "abc", or
			// "40000", which is outside the short range, throws NumberFormatException and is
			// skipped.
			unregister(Short.parseShort(opcode));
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
	protected int getOpCode(IPacket packet) {
		// Any packet that is not a CqPacket raises ClassCastException here.
		return ((CqPacket) packet).getCCode();
	}
}
