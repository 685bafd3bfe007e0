/*
 * Contract for one client connection as the session services use it: an int id and a State,
 * outgoing packets or messages, a per-session attachment and attributes, an identity after
 * authentication, and a packet queue read through pollPacket and processPacket.
 */
package jif.net;

import com.xy.assist.IClientMessageCq;
import com.xy.net.tcp.Identity;

import jif.net.iimpl.IPacket;

/**
 * 功能描述:<br /> ClientSession接口
 * 
 */
public interface ClientSession
{
	/**
	 * The session service drops a session from its map once it reads DISCONNECTED;
	 * DirectClientSession counts only CONNECTED and AUTHENTICATED as connected.
	 */
	public enum State
	{
		NO_CONNECTED, CONNECTED, DISCONNECTING, DISCONNECTED, AUTHENTICATED
	}

	public int getId();

	public State getState();

	public void setState(State state);

	public boolean isConnected();

	public void send(IPacket packet);

	public void send(IClientMessageCq ClientMessageCq);

	public void setAttachment(Object object);

	public Object getAttachment();

	public void close();

	public PacketHandler getPacketHandler();

	public Client getClient();

	public void setClient(Client client);

	public void receive(IPacket packet);

	public void authenticate(Identity identity) throws SecurityException;

	public Identity getIdentity();

	public String getClientIP();

	public void keepLive();

	public Object getAttribute(String key);

	public void setAttribute(String key, Object obj);

	public void removeAttribute(String key);

	public String getLanguage();

	public IPacket pollPacket();

	/**
	 * AbstractClientSessionService calls this on each update pass, but only while its
	 * updateSessions flag is set.
	 */
	public boolean update();

	public void processPacket();

	public void reconnectClient(byte[] data);
	
	public void addAsyncCall(AsyncCall call);
	
	public boolean checkOnlineCount(int max);
}
