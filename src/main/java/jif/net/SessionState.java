package jif.net;

/**
 * The two connection states a client session can be in.
 */
public enum SessionState {
	DISCONNECTED, CONNECTED,
}
