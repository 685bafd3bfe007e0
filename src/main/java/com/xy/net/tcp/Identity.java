package com.xy.net.tcp;

/**
 * The authenticated owner of a session (an account), known by its id.
 */
public interface Identity {
	int getId();
}
