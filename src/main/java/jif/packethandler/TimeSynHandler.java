/*
 * Answers a time-sync request by reading the client's int time and sending it back on the same
 * session as TIME_SYN_SERVER, followed by the server clock in whole seconds.
 */
package jif.packethandler;

import jif.net.ClientSession;
import jif.net.Packet;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;
import jif.opcode.OpCode;

public class TimeSynHandler implements PacketHandler {

	protected final int[] opcodes = { OpCode.TIME_SYN_CLIENT };

	@Override
	public void handle(IPacket packet, ClientSession session)
			throws Exception {
		int clientTime = packet.getInt();
		int serverTime = (int) (System.currentTimeMillis() / 1000);
		Packet pt = new Packet(OpCode.TIME_SYN_SERVER);
		pt.putInt(clientTime);
		pt.putInt(serverTime);
		session.send(pt);
	}

	public int[] getOpcodes() {
		return opcodes;
	}

}
