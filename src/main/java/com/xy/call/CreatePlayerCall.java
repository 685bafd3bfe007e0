/*
 * Asynchronous call that creates a character for the session's account. run checks the request
 * fields, the name's uniqueness and the account's character count. It then creates the player and
 * attaches it to the session. Only after a successful creation does callFinish run a RoleListCall,
 * so the client receives the updated list.
 */
package com.xy.call;

import com.belrivio.StrTool;
import com.xy.D;
import com.xy.account.Account;
import com.xy.def.JobType;
import com.xy.net.CqPacket;
import com.xy.service.PlayerService;
import com.xy.world.player.Actor;
import com.xy.world.player.ActorCacheService;
import com.xy.world.player.Player;

import java.util.List;

import jif.net.ClientSession;
import jif.net.ClientSessionAsyncCall;
import jif.packethandler.ErrorPacketSender;
import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建玩家角色
 *
  */
public class CreatePlayerCall extends ClientSessionAsyncCall {
	
	private static final Logger log = LoggerFactory.getLogger(CreatePlayerCall.class);
	
	CqPacket packet;
	
	public CreatePlayerCall(ClientSession session,CqPacket packet) {
		super(session);
		this.packet = packet;
	}

	@Override
	public void run() {
		PlayerService playerService = ServiceContainer.getDefault().get(PlayerService.class);
		packet.getInt("serverId");
		String name = packet.getString("name");
		int rolePos = packet.getInt("rolePos");
		int job = packet.getInt("job");
		int userId = packet.getInt("userId");
		Account account = (Account) session.getIdentity();
		// The session identity is the logged-in account; without one the else branch sends error
		// createplayer_0006.
		if(account!=null){
			if(userId<0){
				ErrorPacketSender.sendError(session, D._T(D.login_0003));
				log.error("userId="+userId+"rolePos="+rolePos);
				return;
			}
			if(StrTool.isBlank(name)){
				ErrorPacketSender.sendError(session, D._T(D.createplayer_0001));
				log.error("name is null");
				return;
			}
			
			// job must lie within the values of JobType.NONE and JobType.Female_Taoist, both
			// included; this also keeps the later byte cast in range.
			if(job<JobType.NONE.getValue() || job> JobType.Female_Taoist.getValue()){
				ErrorPacketSender.sendError(session, D._T(D.createplayer_0002));
				log.error("job="+job);
				return;
			}
			
			try{
				ActorCacheService actorCacheServie = ServiceContainer.getDefault().get(ActorCacheService.class);
				// A non-null actor for this name means the name is already taken.
				Actor actor = actorCacheServie.findActor(name);
				if(actor!=null){
					ErrorPacketSender.sendError(session, D._T(D.createplayer_0003));
					return; 
				}
				List<Actor> actors = actorCacheServie.getActorsByAccId(account.getId());
				// An account that already has two or more actors is refused, so creation stops
				// once an account owns two characters.
				if(actors!=null&&actors.size()>=2){
					ErrorPacketSender.sendError(session, D._T(D.createplayer_0004));
					log.error("actor count > 2");
					return;
				}
				
				log.info("[CREATEROLE]ID[0]ACC["+account.getId()+"]NAME["+name+"]ACCNAME["+account.getName()+"]STATE[TRY]");				
				Player player = playerService.createPlayer(account.getId(),name, (byte)job);
				session.setAttachment(player);
				log.info("[CREATEROLE]ID["+player.getInstanceId()+"]ACC["+player.getAccountId()+"]NAME["+player.getName()+"]ACCNAME["+account.getName()+"]STATE[OK]");
				// The success flag must be set before addToClientSession, because callFinish reads
				// it to decide whether to send the role list.
				setSuccess(true);
				addToClientSession();
			}catch(Exception e){
				ErrorPacketSender.sendError(session, D._T(D.createplayer_0005));
				log.info(e.toString(), e);
			}
		}else{
			ErrorPacketSender.sendError(session, D._T(D.createplayer_0006));
			log.error(D._T(D.createplayer_0006));
			return;
		}
	}

	@Override
	public void callFinish() throws Exception {
		if(isSuccess()){
			// The short code given here is what RoleListCall reads through getCCode as its reply's
			// service code.
			new RoleListCall(session, new CqPacket((short) 3035)).run();
		}
	}
}
