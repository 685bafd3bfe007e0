/*
 * Asynchronous call that deletes one of the session account's characters. run checks the ids and
 * confirms the actor belongs to the account, answering code 102 when a check fails. It then
 * deletes through PlayerService. On success, callFinish sends the refreshed role list under code
 * 3037.
 */
package com.xy.call;

import com.xy.D;
import com.xy.account.Account;
import com.xy.net.CqPacket;
import com.xy.service.PlayerService;
import com.xy.world.player.Actor;
import com.xy.world.player.ActorCacheService;

import jif.net.ClientSession;
import jif.net.ClientSessionAsyncCall;
import jif.packethandler.ErrorPacketSender;
import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 丢弃玩家角色
 *
  */
public class DeletePlayerCall extends ClientSessionAsyncCall {
	
	private static final Logger log = LoggerFactory.getLogger(DeletePlayerCall.class);
	
	CqPacket packet;
	
	public DeletePlayerCall(ClientSession session,CqPacket packet) {
		super(session);
		this.packet = packet;
	}

	@Override
	public void run() {
		int roleId = packet.getInt("roleId");
		packet.getInt("serverId");
		int userId = packet.getInt("userId");
		Account account = (Account) session.getIdentity();
		CqPacket resp = new CqPacket();
		// The reply reuses the request's code, so code 102 or 242 answers this same request.
		resp.service = packet.getCCode();
		if(account!=null){
			try{
				// Negative ids are refused before any lookup.
				if(userId<0 || roleId<0){
					resp.setCode(102, session);
					return;
				}
				ActorCacheService actorCacheService = ServiceContainer.getDefault().get(ActorCacheService.class);
				Actor actor = actorCacheService.getActor(roleId);
				// 进行归属验证
				if(actor == null || actor.getAccountId() != account.getId()){
					resp.setCode(102, session);
					return;
				}
				PlayerService servcie = ServiceContainer.getDefault().get(PlayerService.class);				
				servcie.deletePlayer(roleId, "player_remove");
				setSuccess(true);
				addToClientSession();
			}catch(Exception e){
				ErrorPacketSender.sendError(session, D._T(D.deleteplayer_0001));
				log.info(e.toString(), e);
			}
		}else{
			ErrorPacketSender.sendError(session, D._T(D.createplayer_0006));
			resp.setCode(242, session);
		}
	}

	@Override
	public void callFinish() throws Exception {
		if(isSuccess()){
			new RoleListCall(session, new CqPacket((short) 3037)).run();
		}
	}
}
