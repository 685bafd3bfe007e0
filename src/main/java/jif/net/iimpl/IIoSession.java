/*
 * Wraps one underlying connection: it writes messages, closes, stores named attributes and a
 * single attachment, reports the remote address and whether it is connected, and takes an idle
 * time.
 */
package jif.net.iimpl;

import java.net.SocketAddress;

public interface IIoSession {

	public void write(Object message);

	public void close();

	public Object getAttribute(String name);

	public void setAttribute(String name, Object value);

	public SocketAddress getRemoteAddress();

	public Object getAttachment();

	public void setAttachment(Object attachment);

	public void setIdleTime(int idleTime);

	public boolean isConnected();
}
