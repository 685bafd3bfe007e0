package jif.net;

import com.xy.assist.IClientMessageCq;
import com.xy.net.CqPacket;
import com.xy.net.CqPacketHandlerDispatch;

import java.net.InetSocketAddress;

import jif.net.iimpl.IIoSession;
import jif.net.iimpl.IPacket;

/**
 * 功能描述:<br /> 基于socket直接连接的ClientSession方式。在SessionService连接信息时的具体 处理由此类实现。
 * 
 */
public class DirectClientSession extends AbstractClientSession
{
	protected String ip;

	public DirectClientSession(DirectClientSessionService service,
			IIoSession session, PacketHandler handler)
	{
		super(service, session, handler, ClientSessionUtil.getSessionId());
		// The cast requires the transport to report an InetSocketAddress.
		InetSocketAddress addr = (InetSocketAddress) session.getRemoteAddress();
		ip = addr.getAddress().getHostAddress();
		setState(State.CONNECTED);
	}

	/**
	 * Locked so the check and the state change happen together. Only the first call while
	 * connected queues the disconnect packet (10002 for the player dispatch, -99 for the admin
	 * one) and notifies the packet listener.
	 */
	protected void setDisconnecting()
	{
		synchronized (this)
		{
			if (isConnected())
			{
				this.state = State.DISCONNECTING;
				IPacket packet = handler instanceof CqPacketHandlerDispatch ? new CqPacket((short) 10002)
						: new Packet(InternalOpCode.DISCONNECTED);
				this.queue.add(packet);
				if (service.getPacketRecievedListener() != null)
				{
					service.getPacketRecievedListener().packetReceived(this);
				}
			}
		}
	}

	public void close()
	{
		super.close();
		session.close();
	}

	public boolean isConnected()
	{
		return state == ClientSession.State.CONNECTED
				|| state == ClientSession.State.AUTHENTICATED;
	}

	public String getClientIP()
	{
		return ip;
	}

	/**
	 * Writes are silently dropped unless CONNECTED or AUTHENTICATED, including while
	 * DISCONNECTING.
	 */
	public void send(IClientMessageCq ClientMessageCq)
	{
		if (isConnected())
		{
			session.write(ClientMessageCq);
		}
	}
}
