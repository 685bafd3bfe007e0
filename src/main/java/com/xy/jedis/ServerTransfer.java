/*
 * Contract for server-to-server payloads: JSON text, class name, and in-place update from another
 * instance.
 */
package com.xy.jedis;

public interface ServerTransfer {
	String NULL="{}";
	
	void update(ServerTransfer st);

	String getClazz();

	String toServerString();
}
