/*
 * Accepts direct socket connections and turns each one into a DirectClientSession queued with the
 * parent service. The inner handler installed by bind receives the accepter's callbacks. Creation
 * attaches the new session to its IIoSession and sets a 240-second idle limit, and messages go to
 * the attached session. Closing detaches the session and marks it disconnecting.
 */
package jif.net;

import java.io.IOException;

import jif.net.iimpl.IIoSession;
import jif.net.iimpl.IPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:<br /> ClientSessionService 的默认实现。 此类的作用是提供session的管理。
 * 
 */
public class DirectClientSessionService extends AbstractClientSessionService
{
	private static final Logger log = LoggerFactory
			.getLogger(DirectClientSessionService.class);

	private static final int IDLE_SECONDS = 240; // 240s, 4 minutes

	public DirectClientSessionService(String address, String reportAddress,
			int port, PacketHandler handler)
	{
		super(address, reportAddress, port, handler);
	}

	public void bind() throws IOException, InterruptedException
	{
		accepter.setSessionHandler(new DirectClientSessionHandler());
		accepter.bind(getAddress(), getPort(), false);
	}

	public void setMixEncrypt(boolean support)
	{
		this.mixEncrypt = support;
	}

	class DirectClientSessionHandler implements ISessionHandler
	{
		/**
		 * 接收客户端消息
		 */
		public void messageReceived(IIoSession session, Object msg)
				throws Exception
		{
			DirectClientSession s = (DirectClientSession) session
					.getAttachment();
			if (s != null && msg instanceof IPacket)
			{
				IPacket pkt = (IPacket) msg;
				// 30004: 客户端语言设置
				if (pkt.getOpCode() == 30004)
				{
					s.setLanguage(pkt.getString());
				} else
					s.receive(pkt);
			}
		}

		/**
		 * 客户端连接关闭
		 */
		public void sessionClosed(IIoSession session) throws Exception
		{
			DirectClientSession ds = (DirectClientSession) session
					.getAttachment();
			if (ds != null)
			{
				// Clearing the attachment first means any repeated close callback for this
				// IIoSession finds null and does nothing.
				session.setAttachment(null);
				ds.setDisconnecting();
			}
		}

		public void sessionCreated(IIoSession session) throws Exception
		{
			DirectClientSession dSession = new DirectClientSession(
					DirectClientSessionService.this, session, handler);
			session.setAttachment(dSession);
			// At this point the session is only pending; getClientSession and getOnlinePlayerCount
			// see it only after the next update.
			DirectClientSessionService.this.addClientSession(dSession);

			session.setIdleTime(IDLE_SECONDS);
		}

		public void sessionIdle(IIoSession session) throws Exception
		{
			session.close();
		}

	}

	public int getOnlinePlayerCount()
	{
		// Counts only sessions already moved into the map, not ones still pending.
		return sessions != null ? sessions.size() : 0;
	}
}
