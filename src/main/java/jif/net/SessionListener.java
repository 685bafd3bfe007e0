package jif.net;

/**
 * Pair of callbacks for when a client session is created and when it is closed.
 */
public interface SessionListener {
	void sessionCreated(ClientSession session);

	void sessionClosed(ClientSession session);
}
