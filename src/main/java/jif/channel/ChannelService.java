/*
 * Holds channels in a concurrent map keyed by name; shutdown() empties the map, and a name not in
 * it gives null.
 */
package jif.channel;

import java.util.concurrent.ConcurrentHashMap;

import jif.service.Service;

/**
 * 频道表，按名字查找。
 */
public class ChannelService implements Service {
	protected final ConcurrentHashMap<String, Channel> channels = new ConcurrentHashMap<String, Channel>();

	@Override
	public void startup() throws Exception {
	}

	@Override
	public void shutdown() throws Exception {
		channels.clear();
	}

	/** null when no channel has that name */
	public Channel getChannel(String name) {
		return channels.get(name);
	}
}
