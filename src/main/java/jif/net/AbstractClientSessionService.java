/*
 * Tracks live client sessions for a network service and keeps a short-lived cache of clients whose
 * sessions have ended. Network threads hand new sessions to addClientSession, which only queues
 * them. A periodic caller of update moves them into the id map and announces them, then walks
 * every session with the shared procedure to drop disconnected ones and offer the rest to the
 * packet listener, and finally expires cached clients. A random tid string maps to each cached
 * client, and clientDetachTime records when that client's session closed, so its tids lapse after
 * three minutes unless resetClientDetachTime is called.
 */
package jif.net;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntObjectProcedure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jif.conf.ConfigData;
import jif.event.Event;
import jif.event.EventManager;
import jif.net.iimpl.IAccepter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:<br /> ClientSessionService的默认实现类。
 * 此类的主要作用是对SessionService提供的连接和状态进行管理。
 */
@SuppressWarnings({ "unchecked" })
public abstract class AbstractClientSessionService
{
	private static final Logger log = LoggerFactory
			.getLogger(AbstractClientSessionService.class);

	protected IAccepter accepter;

	protected PacketHandler handler;

	private String address;

	private int port;

	private String reportAddress;

	protected TIntObjectHashMap<ClientSession> sessions;

	// Milliseconds a detached client stays cached before updateCacheClient expires its tids.
	protected static final long TLINK_OVER_TIME = 180 * 1000; // 3 minutes

	// Maps each tid string from genTID4Client to its client; calling genTID4Client again for the
	// same client adds another key, so one client may hold several tids.
	protected Map<String, Client> cacheClients = new ConcurrentHashMap<String, Client>();

	// When each client's session closed; only clients present here can expire from cacheClients.
	protected Map<Client, Long> clientDetachTime = new ConcurrentHashMap<Client, Long>();

	protected CopyOnWriteArrayList<SessionListener> sessionListeners;

	// Run by update through retainEntries, where returning false removes that session from the
	// map.
	protected TIntObjectProcedure<ClientSession> procedure;

	// New sessions wait here, guarded by their own lock, until update moves them into sessions.
	private ArrayList<ClientSession> pendingSessions;

	protected PacketRecievedListener packetRecievedListener;

	// Volatile because any thread may set it while update reads it; when true, each session's own
	// update runs on every pass.
	protected volatile boolean updateSessions;

	protected boolean mixEncrypt = false;

	public AbstractClientSessionService(IAccepter accepter, String address,
			String reportAddress, int port, PacketHandler handler)
	{
		this.accepter = accepter;
		this.address = address;
		this.reportAddress = reportAddress;
		this.port = port;
		this.handler = handler;
		sessions = new TIntObjectHashMap<ClientSession>();
		sessionListeners = new CopyOnWriteArrayList<SessionListener>();
		pendingSessions = new ArrayList<ClientSession>();
		procedure = new TIntObjectProcedure<ClientSession>()
		{
			public boolean execute(int id, ClientSession session)
			{
				if (updateSessions)
				{
					session.update();
				}

				if (session.getState() == ClientSession.State.DISCONNECTED)
				{
					// do disconnect!
					removeClientSession(session);
					try
					{
						notifyClientSessionClosed(session);
					} catch (Exception ex)
					{
						log.error(ex.getMessage(), ex);
					}
					// False makes retainEntries remove this entry, after the listeners have
					// already been told.
					return false;
				} else
				{
					// Every live session is offered to the listener on each pass, whether or not
					// new packets arrived.
					if (getPacketRecievedListener() != null)
					{
						getPacketRecievedListener().packetReceived(session);
					}
					return true;
				}
			}
		};
	}

	public AbstractClientSessionService(String address, String reportAddress,
			int port, PacketHandler handler)
	{
		// Uses the accepter from the default network implementation.
		this(NetImplmentManager.getDefault().createAccepterImpl(), address,
				reportAddress, port, handler);
	}

	// Subclasses install a session handler on the accepter and start listening.
	public abstract void bind() throws IOException, InterruptedException;

	/**
	 * 添加session 监听器
	 * 
	 * @param listener
	 */
	public void addSessionListener(SessionListener listener)
	{
		sessionListeners.add(listener);
	}

	/**
	 * 移除Session 监听器
	 * 
	 * @param listener
	 */
	public void removeSessionListener(SessionListener listener)
	{
		sessionListeners.remove(listener);
	}

	/**
	 * 关闭 accepter
	 */
	public void shutdown()
	{
		if (accepter != null)
			accepter.close();
	}

	public String getAddress()
	{
		return address;
	}

	public String getReportAddress()
	{
		return reportAddress;
	}

	public int getPort()
	{
		return port;
	}

	protected void addClientSession(ClientSession session)
	{
		synchronized (pendingSessions)
		{
			pendingSessions.add(session);
		}
	}

	protected void update()
	{
		synchronized (pendingSessions)
		{
			// The whole pass runs under the pendingSessions lock, so callers of addClientSession
			// wait for it to finish. New sessions are announced before the procedure runs, so one
			// that is already DISCONNECTED gets a created notice and then a closed notice in the
			// same pass.
			for (int i = 0; i < pendingSessions.size(); i++)
			{
				ClientSession session = pendingSessions.get(i);
				sessions.put(session.getId(), session);
				notifyClientSessionCreated(session);
			}
			pendingSessions.clear();
			sessions.retainEntries(procedure);
			this.updateCacheClient();
		}
	}

	public ClientSession getClientSession(int id)
	{
		return sessions.get(id);
	}

	protected void notifyClientSessionCreated(ClientSession session)
	{
		for (SessionListener listener : sessionListeners)
		{
			try
			{
				listener.sessionCreated(session);
			} catch (Exception ex)
			{
				log.error(ex.toString(), ex);
			}
		}

		EventManager.getDefault().postEvent(
				new Event(IoEvent.EVENT_SESSION_ADDED, session));
	}

	protected void notifyClientSessionClosed(ClientSession session)
	{
		if (session.getClient() != null)
		{
			// Caching stays on unless the configuration sets support_cache_client to false; with
			// no detach time recorded, that client's tids never expire through updateCacheClient.
			boolean supportCacheClient = ConfigData.getConfiguration()
					.getBoolean("support_cache_client", true);
			if (supportCacheClient)
			{
				clientDetachTime.put(session.getClient(),
						System.currentTimeMillis());
			}
		}

		for (SessionListener listener : sessionListeners)
		{
			try
			{
				listener.sessionClosed(session);
			} catch (Exception ex)
			{
				log.error(ex.toString(), ex);
			}
		}
		EventManager.getDefault().postEvent(
				new Event(IoEvent.EVENT_SESSION_REMOVED, session));
	}

	public PacketRecievedListener getPacketRecievedListener()
	{
		return this.packetRecievedListener;
	}

	public void setPacketRecievedListener(
			PacketRecievedListener packetRecievedListener)
	{
		this.packetRecievedListener = packetRecievedListener;
	}

	public void setUpdateSessions(boolean updateSessions)
	{
		this.updateSessions = updateSessions;
	}

	public byte[] genTID4Client(Client c)
	{
		// 这里生成uuid
		byte[] tid = UUID.randomUUID().toString().getBytes();

		// A null client gets an empty array and nothing is cached. Otherwise the 36-character UUID
		// text becomes the key, which queryClientByTid finds again by turning the bytes back into
		// a string.
		if (c == null || tid == null)
		{
			return new byte[0];
		}

		String strTid = new String(tid);
		this.cacheClients.put(strTid, c);

		return tid;
	}

	public Client queryClientByTid(byte[] tid)
	{
		String strTid = new String(tid);
		return this.cacheClients.get(strTid);
	}

	public String findTIDFromCache(Client c)
	{
		// The containsValue check lets an uncached client return null without scanning; the loop
		// returns the first matching tid it meets.
		if (c == null || !this.cacheClients.containsValue(c))
		{
			return null;
		}

		for (Iterator<String> it = this.cacheClients.keySet().iterator(); it
				.hasNext();)
		{
			String key = it.next();
			if (this.cacheClients.get(key).equals(c))
			{
				return key;
			}
		}
		return null;
	}

	public void updateCacheClient()
	{
		// 清理 缓存的 clientDetachTime
		Client[] clients = clientDetachTime.keySet().toArray(new Client[0]);
		ArrayList<Client> expiredClient = new ArrayList<Client>();

		// Example: a client detached at 1,000,000 ms with the clock now at 1,200,000 ms gives an
		// expireTime of 1,020,000. Its detach time is older, so the client and every tid pointing
		// at it are dropped, with one CLIENT_EXPIRED event per tid.
		long expireTime = System.currentTimeMillis() - TLINK_OVER_TIME;
		for (Client client : clients)
		{
			long detachTime = clientDetachTime.get(client);
			// 处理缓存client的超时情况
			if (detachTime < expireTime)
			{
				clientDetachTime.remove(client);
				expiredClient.add(client);
			}
		}

		// 清理 cacheClients
		String[] strTids = cacheClients.keySet().toArray(new String[0]);
		for (String strTid : strTids)
		{
			Client c = cacheClients.get(strTid);
			if (expiredClient.contains(c))
			{
				// tid -> 过期
				cacheClients.remove(strTid);
				EventManager.getDefault().postEvent(
						new Event(IoEvent.EVENT_CLIENT_EXPIRED, c));
			}
		}
	}

	// Removing the detach time keeps the client's tids from expiring until its session closes
	// again.
	public void resetClientDetachTime(Client client)
	{
		this.clientDetachTime.remove(client);
	}

	public void removeClientSession(ClientSession session)
	{

	}

	// 关闭所有会话
	public void closeAllSessions()
	{
		// Both caches are cleared first, so clients cached so far are dropped without
		// CLIENT_EXPIRED events. Closed sessions stay in the map until a later update sees them as
		// DISCONNECTED.
		this.cacheClients.clear();
		this.clientDetachTime.clear();

		for (ClientSession session : this.sessions.valueCollection())
		{
			session.close();
		}
	}

	public boolean isMixEncrypt()
	{
		return mixEncrypt;
	}
}
