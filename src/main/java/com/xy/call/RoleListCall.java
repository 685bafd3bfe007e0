/*
 * Sends the session account's character list. Each cached actor is wrapped in an ActorClient and
 * turned into one SubData entry of roleList. The reply goes out under the code of the packet
 * passed in, for example 3035 after creation or 3037 after deletion.
 */
package com.xy.call;

import com.xy.D;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.net.tcp.Identity;
import com.xy.world.player.Actor;
import com.xy.world.player.ActorCacheService;
import com.xy.world.player.ActorClient;

import java.util.ArrayList;
import java.util.List;

import jif.net.AsyncCall;
import jif.net.ClientSession;
import jif.packethandler.ErrorPacketSender;
import jif.service.ServiceContainer;

/**
 * 获取角色列表
 *
  */
public class RoleListCall implements AsyncCall {

	ClientSession session;

	CqPacket packet;

	public RoleListCall(ClientSession session, CqPacket packet) {
		this.session = session;
		this.packet = packet;
	}

	@Override
	public void run() {
		ActorCacheService service = ServiceContainer.getDefault().get(ActorCacheService.class);
		Identity identity = session.getIdentity();

		// Without an identity the call returns silently and the client gets no reply.
		if (identity == null) {
			return;
		}

		try {
			// If this lookup returns null, size() throws, and the catch sends error login_0005.
			List<Actor> actors = service.getActorsByAccId(identity.getId());
			List<SubData> roles = new ArrayList<SubData>();
			for (int i = 0; i < actors.size(); i++) {
				Actor actor = actors.get(i);
				ActorClient ac = new ActorClient(actor);
				roles.add(ac.makeSubData());
			}

			CqPacket resp = new CqPacket();
			// The reply's service code comes from the given packet, not from a fixed value.
			resp.service = packet.getCCode();
			resp.put("roleList", roles);
			resp.send(session);
		} catch (Exception e) {
			ErrorPacketSender.sendError(session, D._T(D.login_0005));
			e.printStackTrace();
		}

	}

	@Override
	public void callFinish() throws Exception {

	}

}
