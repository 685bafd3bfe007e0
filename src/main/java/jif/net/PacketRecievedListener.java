package jif.net;

/**
 * Called when a session has new packets queued, to decide how they are drained.
 */
public interface PacketRecievedListener {
	void packetReceived(ClientSession session);
}
