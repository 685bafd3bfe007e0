package jif.channel;

import jif.net.ClientSession;

/**
 * 频道过滤。<br>
 * 
 * 类{@link Channel}可以基于一个用户进行过滤。<br>
 */
public interface ChannelFilter {

	/**
	 * Determine if a message should be sent to a session.
	 * 
	 * @param session
	 *            the session this Channel is sending to.
	 * @param message
	 *            the message being sent.
	 * @param channel
	 *            the Channel that this filter is associated with.
	 * @return true if the message should be sent.
	 */
	public boolean filter(ClientSession session, Object message, Channel channel);
}
