/*
 * Keeps a static registry of CqPacketHandlerDispatch instances keyed by id, so other code can
 * attach or detach handlers knowing only the id. A dispatcher must be added before the register
 * and unRegister calls for its id have any effect. register returns false for an unknown id, and
 * unRegister does nothing.
 */
package com.xy.net;

import java.util.Map;
import java.util.TreeMap;

import jif.net.PacketHandler;

/**
 * 按id管理各个指令分发器
 */
public class CqHandlerDispatchManager {
	/**
	 * TreeMap keeps the ids in sorted order and is not synchronized.
	 */
	protected static Map<String, CqPacketHandlerDispatch> dispatchs = new TreeMap<>();

	public static void add(CqPacketHandlerDispatch dispatch) {
		// Adding a dispatcher whose id is already present replaces the earlier one.
		dispatchs.put(dispatch.getId(), dispatch);
	}

	public static CqPacketHandlerDispatch remove(String id) {
		return dispatchs.remove(id);
	}

	public static CqPacketHandlerDispatch get(String id) {
		return dispatchs.get(id);
	}

	public static boolean register(String id, short opcode, PacketHandler handler) {
		CqPacketHandlerDispatch dispatch = get(id);
		if (dispatch == null) {
			return false;
		}
		dispatch.register(opcode, handler);
		return true;
	}

	public static boolean register(String id, short[] opcodes, PacketHandler handler) {
		CqPacketHandlerDispatch dispatch = get(id);
		if (dispatch == null) {
			return false;
		}
		dispatch.register(opcodes, handler);
		return true;
	}

	/**
	 * The opcode arrives as text and is parsed by the dispatcher. A string that is not a valid
	 * short is ignored.
	 */
	public static void unRegister(String id, String opcode) {
		CqPacketHandlerDispatch dispatch = get(id);
		if (dispatch != null) {
			dispatch.unregister(opcode);
		}
	}

	public static void unRegister(String id, String[] opcodes) {
		CqPacketHandlerDispatch dispatch = get(id);
		if (dispatch != null) {
			dispatch.unregister(opcodes);
		}
	}
}
