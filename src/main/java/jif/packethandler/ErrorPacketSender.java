package jif.packethandler;

import com.xy.world.player.Player;

import jif.net.ClientSession;
import jif.net.Packet;
import jif.opcode.OpCode;

/**
 * Sends error messages to game clients and to the admin tool.
 */
public class ErrorPacketSender {
	/** Game client: the role_msg packet (3003) carrying msg. */
	public static void sendError(ClientSession session, String msg) {
		Player.sendError(session, msg);
	}

	/** Admin tool: ADMIN_ERROR with the request's serial, the failed opcode and the message. */
	public static void sendAdminErrorMessage(ClientSession session, int serial, int opcode, String msg) {
		Packet pt = new Packet(OpCode.ADMIN_ERROR);
		pt.putInt(serial);
		pt.putShort((short) opcode);
		pt.putString(msg);
		session.send(pt);
	}
}
