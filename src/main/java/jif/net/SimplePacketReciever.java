/*
 * Drains a session's queued packets synchronously on the calling thread, taking no session lock
 * and setting no processing flag, and passes each packet to the session's handler. Handler
 * exceptions are logged and the loop continues. A packet with opcode -99 marks the session
 * disconnected after it has been handled. Sessions that are not AbstractClientSession are ignored.
 */
package jif.net;

import jif.net.iimpl.IPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimplePacketReciever implements PacketRecievedListener {
	private static final Logger log = LoggerFactory.getLogger(SimplePacketReciever.class);

	@Override
	public void packetReceived(ClientSession session) {
		if (session instanceof AbstractClientSession) {
			AbstractClientSession acs = (AbstractClientSession) session;
			PacketHandler handler = acs.getPacketHandler();
			while (true) {
				IPacket packet = acs.pollPacket();
				if (packet == null) {
					break;
				}
				if (handler != null) {
					try {
						handler.handle(packet, acs);
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
				// opcode -99 marks the end of the connection
				if (packet.getOpCode() == -99) {
					acs.setDisconnected();
				}
			}
		}
	}
}
