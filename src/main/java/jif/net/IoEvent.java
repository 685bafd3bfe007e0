/*
 * Integer ids for EventManager events; the session service posts the session-added,
 * session-removed and client-expired ones.
 */
package jif.net;

public class IoEvent
{
	public final static int EVENT_CLIENT_EXPIRED = -3;
	public final static int EVENT_CLIENT_RECONNECT_SUCCESSED = -4;
	
	public final static int EVENT_CLIENT_SESSION_ADDED = 1;
	public final static int EVENT_CLIENT_SESSION_REMOVED = 2;
	public final static int EVENT_SESSION_ADDED = 3;
	public final static int EVENT_SESSION_REMOVED = 4;
	
	public final static int EVENT_SESSION_NAMED = 5;
	
	public final static int EVENT_CLIENT_SESSION_AUTHENTICATE = 6;
}
