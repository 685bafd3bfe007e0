/*
 * Asynchronous call that brings a chosen character into the world. run checks that the requested
 * role belongs to the session's account and loads its Player. It binds the player to the session
 * and to ObjectAccessor, then places it on its map, reviving it first if it is dead. It fires
 * event 603 and stamps the login time. Finally it sends the player's data together with stall,
 * guild and team details, then writes a login log line. callFinish does nothing.
 */
package com.xy.call;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.account.Account;
import com.xy.guild.Guild;
import com.xy.item.ItemUtil;
import com.xy.item.trade.StallV2;
import com.xy.log.LogDecorator;
import com.xy.map.VMap;
import com.xy.net.CqPacket;
import com.xy.service.GuildService;
import com.xy.service.MapService;
import com.xy.service.PlayerService;
import com.xy.service.StallService;
import com.xy.service.TeamService;
import com.xy.team.Team;
import com.xy.team.TeamUtils;
import com.xy.world.player.Actor;
import com.xy.world.player.ActorCacheService;
import com.xy.world.player.Player;

import java.util.Date;

import jif.event.EventManager;
import jif.net.ClientSession;
import jif.net.ClientSessionAsyncCall;
import jif.packethandler.ErrorPacketSender;
import jif.service.ServiceContainer;

/**
 * 玩家登入调用
 *
  */
public class PlayerLoginCall extends ClientSessionAsyncCall {
	private static final LogDecorator log = new LogDecorator(PlayerLoginCall.class);

	CqPacket packet;

	public PlayerLoginCall(ClientSession session, CqPacket packet) {
		super(session);
		this.packet = packet;

	}

	@Override
	public void run() {
		CqPacket resp = new CqPacket(packet.getCCode());
		Account account = (Account) session.getIdentity();

		int serverId = packet.getInt("serverId");

		int userId = packet.getInt("userId");

		int roleId = packet.getInt("roleId");
		
		int os = packet.getInt("memorySize");
		
		String resolution = packet.getString("screenSize");
		
		int memory = packet.getInt("memorySize");
		
		int netType = packet.getInt("netWorkType");	
		
		ActorCacheService actorCacheService = ServiceContainer.getDefault().get(ActorCacheService.class);
		Actor actor = actorCacheService.getActor(roleId);
		// 进行归属验证
		if (account == null || actor == null || actor.getAccountId() != account.getId()) {
			ErrorPacketSender.sendError(session, D._T(D.login_0004));
			return;
		}

		PlayerService service = ServiceContainer.getDefault().get(PlayerService.class);
		Player player = service.findPlayer(roleId);
		// A role that passes the ownership check but has no Player makes run throw
		// IllegalArgumentException; no error packet is sent to the client.
		if(player==null){
			throw new IllegalArgumentException("pid="+roleId);
		}

		

		// The player is registered with the session and ObjectAccessor before it is placed on the
		// map.
		session.setClient(player);
		ObjectAccessor.addPlayer(player);
		player.setSystemState(1);
		player.checkLogin();
		MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		VMap map = mapService.getMap(player.getMapId());
		// A dead player is placed through relive on its map. A living one is added at its stored
		// position and has RvoPass cleared.
		if (player.isAlive() == false) { 
			// 人物死亡
			player.relive(map,true);
		} else {
			// 人物存活,直接地图设置
			map.addObject(player, player.getPosition());
			player.setRvoPass(false);
		}

		player.setSessionKey(account.getKey());

		EventManager.getDefault().fireEvent(player, 603, false);

		player.setLastLoginTime(new Date());

		// toClient fills the base reply first; the stall, guild and team fields are added on top
		// before sending.
		player.toClient(resp);
		StallV2 stall = StallService.stallV2Map.get(player.getId());
		// A player with no stall entry reports stallState false.
		boolean stallState = stall == null ? false : stall.isStall();
		resp.put("stallState", stallState);
		Guild guild = GuildService.cacheGuildMap.get(player.getGuildId());
		if (guild != null) {
			resp.put("guildName", guild.getGuildName());
		}
		Team team = TeamUtils.getTeamByPlayerId(player.getId(), TeamService.teamsMap);
		if (team != null) {
			// The teamId field carries the team leader value, not a separate team id.
			resp.put("teamId", team.getLeader());
		}
		resp.send(session);
		// Written only after the reply has been sent, combining player, account and device fields
		// under the roleLogin tag.
		log.infoPlayer("serverId[" + serverId + "]accId[" + userId + "]job[" + player.getJob() + "]lev[" + player.getLevel() + "]eBody["
				+ log.equip(player) + "]recharge[" + player.getRecharge() + "]point[" + player.getPoint() + "]bdiam[" + player.getBindDiamond()
				+ "]udiam[" + player.getUnBindDiamond() + "]gold[" + player.getGold() + "]admant[" + player.getAdmant() + "]prestige["
				+ player.getPrestige() + "]godPoint[" + player.getGodPoint() + "]battleVal[" + ItemUtil.getBattleValue(player) + "]gId["
				+ player.getGuildId() + "]ip[" + session.getClientIP() + "]model[" + account.getModel() + "]phoneModel[" + account.getPhoneModel()
				+ "]channel[" + account.getChannel() + "]clientID[" + account.getClientID() + "]version[" + account.getVersion() + "]osVerson["
				+ os + "]resolution[" + resolution + "]memory[" + memory + "]netType["+ netType +"]OK", "roleLogin", player);
	}

	@Override
	public void callFinish() throws Exception {

	}
}
