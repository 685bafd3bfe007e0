/*
 * Answers an admin "who" query with packet 6004, listing every entry of ObjectAccessor.players.
 * Each entry carries instance id, name, level, map id, account version, map name, and x and z as
 * text.
 */
package com.xy.admin;

import com.xy.ObjectAccessor;
import com.xy.world.player.Player;

import jif.net.ClientSession;
import jif.net.ClientSessionAsyncCall;
import jif.net.Packet;
import jif.net.iimpl.IPacket;

public class AdminWhoCall extends ClientSessionAsyncCall {

	protected int serial;
	protected int mapId;

	public AdminWhoCall(ClientSession session, IPacket pt) {
		super(session);
		this.serial = pt.getInt();
		this.mapId = pt.getInt();
	}

	@Override
	public void run() {
		Packet pt = new Packet((short) 6004);
		pt.putInt(serial);
		// The count is written before the loop from the same map the loop walks, so the reader
		// expects exactly that many entries.
		pt.putShort(ObjectAccessor.players.size());
		for (Player p : ObjectAccessor.players.values()) {
			pt.putInt(p.getInstanceId());
			pt.putString(p.getName());
			pt.put(p.getLevel());
			pt.putInt(p.getMapId());
			pt.putString(p.getAccount().getVersion());
		    pt.putString(p.getMap().getName());
		    // "%1.1f" keeps one digit after the point, e.g. 12.345 is sent as "12.3".
		    pt.putString(String.format("%1.1f", p.getX()));
		    pt.putString(String.format("%1.1f", p.getZ()));
		}
		session.send(pt);
	}

	@Override
	public void callFinish() throws Exception {

	}

}
