/*
 * Keeps a static registry of PacketHandlerDispatch objects keyed by their getId(), and passes
 * opcode registration and removal on to the dispatch with a given id. add must run before register
 * for an id: register returns false and does nothing when the id is unknown, while unRegister
 * quietly ignores unknown ids.
 */
package jif.packethandler;

import java.util.Map;
import java.util.TreeMap;

import jif.net.PacketHandler;

public class HandlerDispatchManager {
	/**
	 * The TreeMap keeps ids in sorted order. Adding a dispatch whose id is already present
	 * replaces the earlier one.
	 */
	protected static Map<String, PacketHandlerDispatch> dispatchs = new TreeMap<String, PacketHandlerDispatch>();

	public static void add(PacketHandlerDispatch dispatch) {
		dispatchs.put(dispatch.getId(), dispatch);
	}

	public static PacketHandlerDispatch remove(String id) {
		return dispatchs.remove(id);
	}

	public static PacketHandlerDispatch get(String id) {
		return dispatchs.get(id);
	}

	public static boolean register(String id, int opcode,
			PacketHandler handler) {
		PacketHandlerDispatch dispatch = get(id);
		if (dispatch == null) {
			return false;
		}
		dispatch.register(opcode, handler);
		return true;
	}

	public static boolean register(String id, int[] opcodes,
			PacketHandler handler) {
		PacketHandlerDispatch dispatch = get(id);
		if (dispatch == null) {
			return false;
		}
		dispatch.register(opcodes, handler);
		return true;
	}

	public static void unRegister(String id, int opcode) {
		PacketHandlerDispatch dispatch = get(id);
		if (dispatch != null) {
			dispatch.unregister(opcode);
		}
	}

	public static void unRegister(String id, int[] opcodes) {
		PacketHandlerDispatch dispatch = get(id);
		if (dispatch != null) {
			dispatch.unregister(opcodes);
		}
	}
}
