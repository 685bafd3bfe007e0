/*
 * Keeps client sessions in a map keyed by session id, filled and emptied by events of type 3 and
 * 4, and on each update asks every registered session to process its packets. The add, remove and
 * update methods are synchronized on the instance, so the map never changes while update is
 * iterating it.
 */
package com.xy.net;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import jif.event.Event;
import jif.event.EventListener;
import jif.net.AbstractClientSession;
import jif.updater.Updatable;

public class PacketUpdater implements Updatable, EventListener
{
	private TIntObjectHashMap<AbstractClientSession> sessions = new TIntObjectHashMap<AbstractClientSession>();
	private TObjectProcedure<AbstractClientSession> updateProcedure = new TObjectProcedure<AbstractClientSession>()
	{

		@Override
		public boolean execute(AbstractClientSession session)
		{
			session.processPacket();
			// Returning true tells the Trove iteration to go on to the next session.
			return true;
		}

	};

	@Override
	public synchronized boolean update()
	{
		sessions.forEachValue(updateProcedure);
		return true;
	}

	@Override
	public int[] getEventTypes()
	{
		return new int[] { 3, 4 };
	}

	@Override
	public void handleEvent(Event event)
	{
		switch (event.type)
		{
		case 3:
			addSession((AbstractClientSession)event.param1);
			break;
		case 4:
			removeSession((AbstractClientSession)event.param1);
			break;
		}

	}

	protected synchronized void addSession(AbstractClientSession session)
	{
		// A session whose id is already in the map replaces the earlier one.
		sessions.put(session.getId(), session);
	}

	protected synchronized void removeSession(AbstractClientSession session)
	{
		sessions.remove(session.getId());
	}
}
