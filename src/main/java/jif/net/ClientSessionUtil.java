package jif.net;

/**
 * Session ids, unique within the process.
 */
public class ClientSessionUtil {
	public static int getSessionId() {
		return AbstractClientSession.id_gen.incrementAndGet();
	}
}
