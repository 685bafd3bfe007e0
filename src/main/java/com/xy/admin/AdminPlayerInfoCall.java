/*
 * Answers an admin query about a single player with a packet of code 6006, or with an admin error
 * of code 6005 when no player matches. The constructor reads serial, player id and name from the
 * request. run first resolves a non-empty name to an id through the actor cache. It then loads the
 * player through the player service and writes the account fields, id, name and level in a fixed
 * order.
 */
package com.xy.admin;

import com.xy.service.PlayerService;
import com.xy.world.player.Actor;
import com.xy.world.player.ActorCacheService;
import com.xy.world.player.Player;

import jif.net.ClientSession;
import jif.net.ClientSessionAsyncCall;
import jif.net.Packet;
import jif.net.iimpl.IPacket;
import jif.packethandler.ErrorPacketSender;
import jif.service.ServiceContainer;

public class AdminPlayerInfoCall extends ClientSessionAsyncCall {

	protected int serial;
	protected int playerId;
	protected String playerName;
	protected Player p;

	public AdminPlayerInfoCall(ClientSession session, IPacket pt) {
		super(session);

		this.serial = pt.getInt();
		this.playerId = pt.getInt();
		this.playerName = pt.getString();
	}

	@Override
	public void run() {
		// A non-empty name overrides the id read from the packet; an empty name keeps that id.
		if (playerName.length() != 0) {
			ActorCacheService actorCacheService = ServiceContainer
					.getDefault().get(ActorCacheService.class);

			Actor actor = actorCacheService.findActor(playerName);
			if (actor == null) {
				ErrorPacketSender.sendAdminErrorMessage(session, serial, 6005,
						"找不到指定角色");
				return;
			}
			playerId = actor.getId();
		}

		PlayerService playerService = ServiceContainer.getDefault().get(
				PlayerService.class);

		p = playerService.findPlayer(playerId, true);

		if (p != null) {

			Packet pt = new Packet((short) 6006);
			pt.putInt(serial);
			// Without an account, placeholder strings are written so the reply keeps the same
			// field count and order as the normal case.
			if (p.getAccount() != null) {
				pt.putInt(p.getAccountId());
				pt.putString(p.getAccount().getName());
				pt.putString("unknow");
				pt.putString(p.getAccount().getChannel());
				pt.putString(p.getAccount().getVersion());
			} else {
				pt.putInt(p.getAccountId());
				pt.putString("unknow");
				pt.putString("unknow");
				pt.putString("unknow");
				pt.putString("unknow");
			}
			// This is the resolved id, which may come from the name lookup rather than the
			// request.
			pt.putInt(playerId);
			pt.putString(p.getName());
			pt.putInt(p.getLevel());
			session.send(pt);

		} else {
			ErrorPacketSender.sendAdminErrorMessage(session, serial, 6005,
					"找不到指定角色！");
			return;
		}
	}

	@Override
	public void callFinish() throws Exception {

	}

}
