package jif.net;

import jif.net.iimpl.IPacket;

/**
 * Processes one packet; the callers shown log any exception and go on to the next packet.
 */
public interface PacketHandler {
	void handle(IPacket packet, ClientSession session) throws Exception;
}
