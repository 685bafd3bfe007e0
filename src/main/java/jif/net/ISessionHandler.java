/*
 * Callbacks for four points in a low-level IIoSession's life: a message, close, creation and idle.
 */
package jif.net;

import jif.net.iimpl.IIoSession;

public interface ISessionHandler
{
	public void messageReceived(IIoSession session, Object msg)
			throws Exception;

	public void sessionClosed(IIoSession session) throws Exception;

	public void sessionCreated(IIoSession session) throws Exception;

	public void sessionIdle(IIoSession session) throws Exception;
}
