/*
 * Serves the team packets in the 30xx range: creating and dissolving teams, invitations,
 * applications, kicking, handing over leadership and listing teams or candidate players. All
 * handlers share the static teamsMap, keyed by leader id, and each player's teamId, which holds
 * that same leader id. An invite is a pendingInvites entry written by invitaTeam and consumed by
 * agreeInvitaTeam or refuseInvitaTeam; an application sits in the team's apply map, written by
 * applyJoinTeam and read by getTeamAppList, agreeAppTeam and refuseAppTeam. startup must run first
 * so that update and handleEvent are called; they pass the map to TeamUtils.updateTeamState and
 * restore teamId or record disconnect times for events 202 and 604.
 */
package com.xy.service;

import static com.xy.D._T;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.Platform;
import com.xy.chat.ChatChannel;
import com.xy.def.ShieldType;
import com.xy.guild.Guild;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildUtils;
import com.xy.item.ItemUtil;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.team.Team;
import com.xy.team.TeamUtils;
import com.xy.world.player.Player;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jif.data.Reloadable;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.updater.Updatable;
import jif.util.DayListener;
import jif.util.HourListener;
import jif.util.StringUtil;

/**
 * 
 * 队伍
 * 消息码：30XX
 * 
 */
@OPHandler
public class TeamService implements Service, EventListener, Reloadable, Updatable, DayListener, HourListener {
	private static final LogDecorator log = new LogDecorator(TeamService.class);
	
	/**
	 * The key is always the current leader's id, and players store that id as their teamId, so any
	 * leadership change must remove the old key and put the team under the new one (see leaveTeam
	 * and makeoverTeam). A teamId with no key here counts as "not in a team" in every handler.
	 */
	public static ConcurrentHashMap<Integer, Team> teamsMap = new ConcurrentHashMap<Integer, Team>(); //目前已存在队伍  key=>leaderId  value=>team
	/**
	 * Key is invitee id, '#', leader id; for example, player 12 invited into the team led by 7
	 * gives "12#7". The value is the send time in milliseconds. In this class, entries are removed
	 * only by agreeInvitaTeam and refuseInvitaTeam.
	 */
	private static ConcurrentHashMap<String, Long> pendingInvites = new ConcurrentHashMap<String, Long>(); //已发出的邀请  key=>pId#leaderId  value=>时间

	@Override
	public void startup() throws Exception {
		// Registration makes handleEvent receive the types listed by getEventTypes; the sync
		// updatable makes the updater call update().
		EventManager.getDefault().registerListener(this);
		Platform.getUpdater().addSyncUpdatable(this); //摧毁空队伍和解散离线时间过长的
	}

	@Override
	public void shutdown() throws Exception {
		
	}
	
	//创建队伍
	@OP(code = 3060)
	public void makeTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		int destMapId = packet.getInt("destId"); //目标地点
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		// Tests whether teamId maps to a live team, not whether it is non-zero, so a stale teamId
		// left after a dissolved team does not block creating a new one.
		if(teamsMap.containsKey(player.getTeamId())) {
			player.sendFlyMsg(packet.getCCode(),_T(D.team_0001));//已经在队伍中请先退出
			return;
		}
		
		// The creator's own id becomes both the map key and their teamId; for example, player 42
		// creates a team, teamsMap gets {42: team} and the player's teamId is 42.
		Team team = new Team(player.getId(), destMapId);
		teamsMap.put(player.getId(), team);
		player.setTeamId(team.getLeader());
		resp.put("leaderId", team.getLeader());
		resp.send(session);

		log.info("teamId[{}]destMapId[{}]" , packet.getCCode() , player , team.getLeader() , destMapId);
	}
	
	
	//解散队伍
	@OP(code = 3061)
	public void breakup(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		// Only a leader passes, because only leader ids are keys in teamsMap.
		if(!teamsMap.containsKey(player.getId())) { //没有创建队伍
			player.sendFlyMsg(packet.getCCode(),_T(D.team_0002));
			return;
		}
		
		// The members' teamId fields are left as they are; once the key is gone, the containsKey
		// checks in other handlers treat those members as teamless.
		Team team = teamsMap.remove(player.getTeamId());
		// The final true is the breakup flag, the same flag that leaveTeam passes when a team is
		// dissolved.
		TeamUtils.sendRce(team, (short) 3076, true);
		log.info("teamId[{}]destMapId[{}]" , packet.getCCode() , player , team.getLeader() , team.getDestMapId());
	}
	
	
	//设置可访问性 false 不可直接加入  否则反之
	@OP(code = 3062)
	public void setAccessibility(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		int isAllowApp = packet.getInt("isAllowApp");

		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		if(!teamsMap.containsKey(player.getId())) { //没有创建队伍
			player.sendError(packet.getCCode(), _T(D.team_0002));
			return;
		}
		
		Team team = teamsMap.get(player.getId());
		
		// Any value other than 1 closes the team; for example, 0 or 2 both take the else branch.
		boolean isAllow = isAllowApp == 1 ? true : false;
		if(isAllow) {
			team.setAllowApp(true);
		} else {
			team.setAllowApp(false);
			// Closing also clears auto-join, because applyJoinTeam's direct join checks only
			// isAutoIn and not isAllowApp. Reopening does not turn auto-join back on.
			team.setAutoIn(false);
		}
		
		log.info("allowApply[{}]" , packet.getCCode() , player , isAllowApp);
	}
	
	
	//获取邀请人列表(好友列表，附近玩家,公会成员,)
	@OP(code = 3080)
	public void getInvitePlayerList(CqPacket packet, ClientSession session) {
		int type = packet.getInt("type");  //列表类型  1 好友列表 2 公会成员 3 附近玩家
		
		// Each helper replies under this request's opcode with a "type" field; an unknown type
		// sends no reply at all.
		switch(type) {
			case 1:
				viewFriends(packet, session);
				break;
			case 2:
				getGuildMembers(packet, session);
				break;
			case 3:
				getNearPlayer(packet, session);
				break;
			default:
				break;
		}
	}
	
	//获取附近玩家
	public void getNearPlayer(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		List<SubData> sdList = new ArrayList<SubData>();
		
		// Only a player in a live team gets nearby candidates; anyone else still receives an empty
		// list with type 3.
		if(teamsMap.containsKey(player.getTeamId())) {
			Team team = teamsMap.get(player.getTeamId());
			// Uses the same 5.0 radius as the nearby filter in getTeamList.
			Map<Integer, Float> nearMap = TeamUtils.getNearPlayerByDistance(player, 5.0F);
			List<Map.Entry<Integer, Float>> nearlist = TeamUtils.getNearPlayerOrderByDistance(nearMap);	
			
			for (Map.Entry<Integer, Float> nl : nearlist) {
				int nearId = nl.getKey();
				float distance = nl.getValue();
				
				SubData sd = TeamUtils.toClientData(nearId);
				// Ids for which toClientData returns null are left out of the list.
				if(sd != null) {
					sd.put("distance", distance);
					sdList.add(sd);
				}
			}
			
		}
		
		resp.put("inviteList", sdList); //邀请玩家列表
		resp.put("type", 3); //列表类型
		player.send(resp);
	}
	
	//获取队伍列表
	@OP(code = 3073)
	public void getTeamList(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		// The sign picks the filter: negative means teams within 5.0, positive means teams whose
		// destination equals this id, 0 means every non-full team.
		int destMapId = packet.getInt("targetId"); //查询卡片标签索引  0全部  负数附近  正整数目的地
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		List<Team> teamList = TeamUtils.getNotFullTeam(); //获取未满员队伍
		// When there are no teams, the reply is sent without a "teams" field.
		if(teamList == null || teamList.size() < 1) {
			player.send(resp);
			return;
		}
		
		List<SubData> sdList = new ArrayList<SubData>();
		if(destMapId < 0) {
			for (Team team : teamList) {
				float distance = TeamUtils.distance(player.getPosition(), team);
				// The test is strictly greater, so a team exactly 5.0 away is kept.
				if(distance > 5.0F) continue;
				
				SubData sd = new SubData();
				// The fresh SubData from the line above is replaced here; distance is then stored
				// both as a field and as a property.
				sd = team.makeSubData();
				sd.put("distance", distance);
				sd.setProperty("distance", distance);
				sdList.add(sd);
				
				// Runs after every addition, with 30 as its limit argument; the returned list
				// replaces sdList, so the next nearby team is appended to that result.
				sdList = TeamUtils.getNearTeamOrderByDistance(sdList, 30);
			}
			
		} else if(destMapId > 0){
			for (Team team : teamList) {
				if(destMapId == team.getDestMapId()) {
					sdList.add(team.makeSubData());
				}
			}
		} else {
			for (Team team : teamList) {
				sdList.add(team.makeSubData());
			}
		}
		resp.put("teams", sdList); //队伍组
		player.send(resp);
	}
	
	//邀请玩家组队
	@OP(code = 3063)
	public void invitaTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		String idStr = packet.getString("targetId");
		// targetId is a '#'-separated id list; for example, "5#9#14" gives [5, 9, 14]. It is
		// parsed before the null-player check.
		int ids[] = StringUtil.stringToIntArray(idStr, '#');
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		// Checks the caller's teamId rather than their own key, so any member, not only the
		// leader, can invite.
		if(!teamsMap.containsKey(player.getTeamId())) { //队伍不存在
			player.sendError(packet.getCCode(), _T(D.team_0004));
			return;
		}
		
		Team team = teamsMap.get(player.getTeamId());
		SubData sd = new SubData();
		sd.put("pId", player.getId());  //邀请者身份id
		sd.put("leaderId", team.getLeader()); //邀请者所在队伍id
		sd.put("name", player.getName()); //邀请者名字
		sd.put("level", player.getLevel()); //等级
		
		CqPacket resp = new CqPacket((short) 3064);
		resp.setData(sd);

		//广播邀请
		for (int pId : ids) {
			Player target = ObjectAccessor.getPlayer(pId);
			// Only online targets whose TEAM_INVITE setting reports on get a pending entry and the
			// 3064 packet; the others are skipped without notice, and the sender still gets the
			// "sent" message below.
			if(target != null && target.getGameSetting().on(ShieldType.TEAM_INVITE)) { //屏蔽组队邀请
				// The key format must match the one agreeInvitaTeam and refuseInvitaTeam remove.
				// Inviting the same player again only overwrites the timestamp.
				pendingInvites.put(pId + "#" + team.getLeader(), System.currentTimeMillis());
				target.send(resp);
			}
		}

		player.sendFlyMsg(packet.getCCode(),_T(D.team_0022)); //邀请已发出
		log.info("teamId[{}]targetIds[{}]" , packet.getCCode() , player , team.getLeader() , idStr);
	}
	
	//同意组队邀请
	@OP(code = 3065)
	public void agreeInvitaTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		int leaderId = packet.getInt("leaderId");
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		if(teamsMap.containsKey(player.getTeamId())) {
			player.sendError(packet.getCCode(), _T(D.team_0007));//已经在队伍中请先退出
			return;
		}
		
		if(!teamsMap.containsKey(leaderId)) {
			player.sendError(packet.getCCode(), _T(D.team_0005));//队伍不存在
			return;
		}
		
		Team team = teamsMap.get(leaderId);
		
		// The full-team check comes before the invite is consumed, so a player turned away from a
		// full team keeps the pending invite and can accept it later.
		if(team.isMemberMax()) { //队伍已满
			player.sendError(packet.getCCode(), _T(D.team_0006));//队伍已满
			return;
		}
		
		// remove both checks and consumes the invite in one step; a missing invite gets the same
		// message as a missing team.
		if(pendingInvites.remove(player.getId() + "#" + leaderId) == null) { //未被邀请
			player.sendError(packet.getCCode(), _T(D.team_0005));
			return;
		}
		
		team.addMember(player.getId());
		player.setTeamId(team.getLeader());
		
		// Members learn of the join only through this 3076 broadcast; the joiner also gets an
		// empty reply under the request opcode.
		TeamUtils.sendRce(team, (short) 3076, false);
		
		CqPacket resp = new CqPacket(packet.getCCode());
		player.send(resp);

		log.info("teamId[{}]" , packet.getCCode() , player , leaderId);
	}
	
	//拒绝组队邀请
	@OP(code = 3066)
	public void refuseInvitaTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		int leaderId = packet.getInt("leaderId");
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		// The invite is dropped before the existence test, so it is cleared even when the team has
		// already gone; only the log line depends on the team still existing, and the caller gets
		// no reply.
		pendingInvites.remove(player.getId() + "#" + leaderId);
		if(!teamsMap.containsKey(leaderId)) {
			return;
		}
		log.info("teamId[{}]" , packet.getCCode() , player , leaderId);
	}
	
	
	//离开队伍
	@OP(code = 3067)
	public void leaveTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		Team team = null;
		boolean breakup = false;
		// A non-leader has no key of their own, so every team is scanned and the first one
		// containing them loses that member.
		if(!teamsMap.containsKey(player.getId())) { //不是队长离开队伍 遍历找到player.id属于team的member,并移除 否则 顺延队列变队长
			Iterator<Map.Entry<Integer, Team>> iter = teamsMap.entrySet().iterator();
			while (iter.hasNext()) {
				Team t = iter.next().getValue();
				if(t.contains(player.getId())) {
					t.removeMember(player.getId());
					team = t;
					break;
				}
			}
		} else { 
			team = teamsMap.remove(player.getId());
			// If the first member id is the leaving leader, the team is dissolved and stays out of
			// the map. Otherwise, for example with leader 42 leaving and first member 7, 42 is
			// removed, 7 becomes leader and the team is stored again under key 7.
			int nextLeader = team.getFirstMemberId(); //队伍中存在一个以上不同的玩家(创建队伍)
			if(player.getId() == nextLeader) {
				breakup = true;
			} else {
				team.removeMember(player.getId());
				team.setLeader(nextLeader);
				teamsMap.put(team.getLeader(), team);
			}
		}
		
		// A player found in no team gets no reply and keeps their teamId.
		if(team == null) return;
		player.setTeamId(0);
		TeamUtils.sendRce(team,  (short) 3076, breakup);
		CqPacket resp = new CqPacket(packet.getCCode());
		player.send(resp);

		log.info("teamId[{}]breakup[{}]" , packet.getCCode() , player , team.getLeader() , breakup);
	}
	
	
	//申请加入队伍
	@OP(code = 3068)
	public void applyJoinTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		// A positive leaderId targets that one team; otherwise a positive destMapId targets teams
		// with that destination, 0 targets all teams, and a negative value returns with no reply.
		int teamId = packet.getInt("leaderId");	  //根据队伍id处理  或者根据目标城区 包含所有 队伍
		int destMapId = packet.getInt("destMapId");
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		if(teamsMap.containsKey(player.getTeamId())) {
			player.sendError(packet.getCCode(), _T(D.team_0007));//已经在队伍中请先退出
			return;
		}
		
		List<Team> idList = null;
		
		if(teamId > 0) { //以队伍的编号做申请参数
			Team team = teamsMap.get(teamId);
			// A direct join needs only room and auto-join, and the applicant gets no reply except
			// the 3076 broadcast; otherwise the team, if it exists, goes on to the application
			// checks.
			if(team != null && !team.isMemberMax() && team.isAutoIn()) {
				team.addMember(player.getId());
				player.setTeamId(team.getLeader());
				TeamUtils.sendRce(team, (short) 3076, false);
				return;
			} 
			
			idList = new ArrayList<Team>();
			if(team != null) {
				idList.add(team);
			}
		} else if(destMapId > 0) { //该目的地范围内所有队伍
			idList = new ArrayList<Team>();
			// The first non-full auto-join team found in map iteration order takes the player at
			// once; teams without auto-join are collected as application targets.
			for (Team team : teamsMap.values()) {
				if(!team.isMemberMax() && team.getDestMapId() == destMapId) {
					if(team.isAutoIn()) {
						team.addMember(player.getId());
						player.setTeamId(team.getLeader());
						TeamUtils.sendRce(team, (short) 3076, false);
						return;
					} else {
						idList.add(team);
					}
				}
			}
		} else if(destMapId == 0){
			idList = new ArrayList<Team>();
			for (Team team : teamsMap.values()) {
				if(!team.isMemberMax()) {
					if(team.isAutoIn()) {
						team.addMember(player.getId());
						player.setTeamId(team.getLeader());
						TeamUtils.sendRce(team, (short) 3076, false);
						return;
					} else {
						idList.add(team);
					}
				}
			}
		} else {
			return;
		}
		
		// Applies to each collected team separately, so one request with destMapId 0 can file
		// applications in many teams, and each skipped team sends its own error.
		for (Team team : idList) {
			if(!team.isAllowApp()) {  //不可加入
				player.sendError(packet.getCCode(), _T(D.team_0023)); //该队伍不可加入
				continue;
			} 
			
			if(team.isMemberMax()) { //队伍已满
				player.sendError(packet.getCCode(), _T(D.team_0006));//队伍已满
				continue;
			}
			
			if(team.isApplyMax()) {
				player.sendError(packet.getCCode(), _T(D.team_0024));//申请人数已达上限
				continue;
			}
			
			// Records the application time in milliseconds under the applicant's id; an empty
			// idList sends nothing.
			team.getApply().put(player.getId(), System.currentTimeMillis());
			player.sendFlyMsg(packet.getCCode(),_T(D.team_0025)); //申请已发出
		}
	}
	
	
	//获取申请人列表
	@OP(code = 3070)
	public void getTeamAppList(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		if(!teamsMap.containsKey(player.getTeamId())) { //不在队伍中
			return;
		}
		
		// A member passes the teamId check above but has no key of their own, so they get the "not
		// leader" error here.
		Team team = teamsMap.get(player.getId());
		if(team == null) {
			player.sendError(packet.getCCode(),_T(D.team_0002)); //不是队长
			return;
		}
		
		int[] appIds = team.getApply().keys(); //申请人的id
		// The loop pairs appTime[i] with appIds[i] by index.
		long[] appTime = team.getApply().values(); //对应的时间戳
		
		List<SubData> sdList = new ArrayList<SubData>();
		for (int i = 0;i < appIds.length;i ++) {
			Player applicant = ObjectAccessor.getPlayer(appIds[i]);
			// Offline applicants are left out of the reply but stay in the apply map.
			if(applicant == null) continue;
			
			SubData sd = new SubData();
			sd.put("pId", applicant.getId());
			sd.put("name", applicant.getName());
			sd.put("level", applicant.getLevel());
			sd.put("job", applicant.getJob());
			sd.put("power", ItemUtil.getBattleValue(applicant));
			sd.put("appTime", appTime[i]);
			sdList.add(sd);
		}

		resp.put("applyList", sdList); //申请人列表
		player.send(resp);
	}
	
	//获取我的队伍信息
	@OP(code = 3074)
	public void getMyTeamInfo(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		// A player with no live team gets no reply.
		if(!teamsMap.containsKey(player.getTeamId())) { //不在队伍中
			return;
		}
		
		Team team = teamsMap.get(player.getTeamId());
		if(team == null) {
			player.sendError(packet.getCCode(),_T(D.team_0003));
			return;
		}
		resp.setData(team.makeSubData());
		player.send(resp);
	}
	
	
	//同意入队申请
	@OP(code = 3071)
	public void agreeAppTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		int targetId = packet.getInt("targetId");
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		// Checks run in this order: target online, caller is a leader, target has applied, target
		// not in a live team, team not full. Any failure leaves the application in place.
		Player target = ObjectAccessor.getPlayer(targetId);
		
		if(target == null) {
			player.sendFlyMsg(packet.getCCode(),_T(D.team_0008));
			return;
		}
		
		if(!teamsMap.containsKey(player.getId())) {
			player.sendError(packet.getCCode(), _T(D.team_0002)); //不是队长
			return;
		}
		
		if(!teamsMap.get(player.getId()).getApply().containsKey(targetId)) { //未申请
			player.sendFlyMsg(packet.getCCode(),_T(D.team_0008));
			return;
		}
		
		if(teamsMap.containsKey(target.getTeamId())) {
			player.sendError(packet.getCCode(), _T(D.team_0009)); //该玩家已在队伍中
			return;
		}
		
		Team team = teamsMap.get(player.getId());
		
		if(team.isMemberMax()) { //队伍已满
			player.sendError(packet.getCCode(), _T(D.team_0006));//队伍已满
			return;
		}
		
		team.addMember(targetId);
		target.setTeamId(team.getLeader());
		// The application is removed only after a successful join; the applicant learns of it
		// through the 3076 broadcast, not a direct reply.
		team.getApply().remove(targetId);
		TeamUtils.sendRce(team,  (short) 3076, false);
		
		CqPacket resp = new CqPacket(packet.getCCode());
		player.send(resp);
		log.info("teamId[{}]targetId[{}]" , packet.getCCode() , player , team.getLeader() , targetId);
	}
	
	
	//拒绝入队申请
	@OP(code = 3072)
	public void refuseAppTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		int targetId = packet.getInt("targetId");
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		Team team = teamsMap.get(player.getId());
		// Non-leaders get no reply.
		if(team == null) return;
		
		Player target = ObjectAccessor.getPlayer(targetId);
		// The leader's name fills the placeholder of the refusal message sent to the applicant.
		String msg = MessageFormat.format(_T(D.team_0010), player.getName());
		if(target != null) {
			target.sendFlyMsg(packet.getCCode(),msg);
		}
		
		// The application is removed even when the applicant is offline.
		team.getApply().remove(targetId);
		player.send(resp);

		log.info("teamId[{}]targetId[{}]" , packet.getCCode() , player , team.getLeader() , targetId);
	}
	
	//将目标踢出队伍
	@OP(code = 3075)
	public void shotoffRole(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		int targetId = packet.getInt("targetId");
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		// Only a leader, found by their own key, can kick; anyone else gets no reply.
		Team team = teamsMap.get(player.getId());
		if(team == null) return;
		
		if(!team.contains(targetId)){
			player.sendError(packet.getCCode(), _T(D.team_0011));
			return;
		}
		
		Player target = ObjectAccessor.getPlayer(targetId);
		
		team.removeMember(targetId);
		
		// Only an online target gets the breakup packet and has teamId reset to 0; the remaining
		// members receive an ordinary 3076 update with breakup false.
		if(target != null) {
			CqPacket resp = new CqPacket((short) 3076);
			resp.put("breakup", true); //是否解散队伍
			target.setTeamId(0);
			target.sendMsg(packet.getCCode(), _T(D.team_0012));
			target.send(resp);
		}
		
		TeamUtils.sendRce(team, (short) 3076, false);
		log.info("teamId[{}]targetId[{}]" , packet.getCCode() , player , team.getLeader() , targetId);
	}
	
	//禅让队长
	@OP(code = 3077)
	public void makeoverTeam(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		int targetId = packet.getInt("targetId");
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		Team team = teamsMap.get(player.getId());
		if(team == null) return;
		
		if(!team.contains(targetId)){
			player.sendError(packet.getCCode(), _T(D.team_0011));
			return;
		}
		
		Player target = ObjectAccessor.getPlayer(targetId);

		// The team moves from the old leader's key to the target's, and the former leader is
		// passed to addMember and pointed at the new key; for example, leader 42 handing over to 7
		// moves the entry from 42 to 7 and sets both players' teamId to 7.
		team.setLeader(targetId);
		teamsMap.remove(player.getId());
		teamsMap.put(team.getLeader(), team);
		team.addMember(player.getId());
		player.setTeamId(team.getLeader());
		if(target != null) {
			target.setTeamId(team.getLeader());
			target.sendMsg(packet.getCCode(), _T(D.team_0013));
		}

		TeamUtils.sendRce(team, (short) 3076, false);
		log.info("teamId[{}]targetId[{}]" , packet.getCCode() , player , team.getLeader() , targetId);
	}
	

	//招募队员
	@OP(code = 3082)
	public void recruitTeammate(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		Team team = teamsMap.get(player.getId());
		if(team == null) {
			player.sendError(packet.getCCode(), _T(D.team_0002));
			return;
		}
		
		// The 3183 packet goes back to the leader only, carrying the world channel value, a
		// content key and the leader id.
		CqPacket resp = new CqPacket((short) 3183);
		resp.put("channel", ChatChannel.CHANNEL_WORLD.getValue()); //世界频道
		resp.put("contend", "recruitTeammate");  //内容
		resp.put("leader", player.getId()); //队长id
		player.send(resp);

		log.info("teamId[{}]" , packet.getCCode() , player , team.getLeader());

	}
	
	
	//调整队伍目标
	@OP(code = 3081)
	public void changeTeamTarget(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		Team team = teamsMap.get(player.getId());
		if(team == null) {
			player.sendError(packet.getCCode(), _T(D.team_0002));
			return;
		}
		
		int destMapId = packet.getInt("targetId");
		// Logged before setDestMapId so the old destination is still readable; the new value is
		// stored as received.
		log.info("teamId[{}]oldDestMapId[{}]newDestMapId[{}]" , packet.getCCode() , player , team.getLeader() , team.getDestMapId() , destMapId);
		
		team.setDestMapId(destMapId);
		TeamUtils.sendRce(team, (short) 3076, false);
		player.sendFlyMsg(packet.getCCode(),_T(D.team_0026)); //修改目的地成功
	}
	
	//添加好友
	@OP(code = 3083)
	public void addFriends(CqPacket packet, ClientSession session) {
		return;
	}
	
	
	//删除好友
	@OP(code = 3084)
	public void delFriends(CqPacket packet, ClientSession session) {
		return;
	}
	
	//获取好友列表
	public void viewFriends(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		List<SubData> fList = new ArrayList<SubData>();
		
		RelationService rs = ServiceContainer.getDefault().get(RelationService.class);
		Set<Integer> idSet = rs.getFriendsIdSet(player.getId());
		// A null friend set, like ids for which toClientData returns null, leaves the list empty
		// but still sends type 1.
		if(idSet != null) {
			for (int pId : idSet) {
				SubData sd = TeamUtils.toClientData(pId);
				if(sd != null) {
					fList.add(sd);
				}
			}
		}
		
		resp.put("inviteList", fList); //邀请玩家列表
		resp.put("type", 1); //列表类型
		player.send(resp);
	}
	
	
	//查看排行榜
	@OP(code = 3086)
	public void getRank(CqPacket packet, ClientSession session) {
		return;
	}
	
	// 目标卡片的玩家简略信息
	@OP(code = 3087)
	public void getGovernment(CqPacket packet, ClientSession session) {
		return;
	}
	
	//获取公会成员列表
	public void getGuildMembers(CqPacket packet, ClientSession session) {
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		
		if(player == null) {
			Player.sendError(session, _T(D.player_0001));
			return;
		}
		
		List<SubData> sdList = new ArrayList<SubData>();
		
		Guild guild = GuildUtils.getGuildByPlayerId(player.getId());
		// A player with no guild or a null member list receives an empty list with type 2.
		if(guild != null) {
			List<GuildMembers> mList = GuildUtils.binarySearchMembersByGuildId(guild.getGuildId());
			if(mList != null) {
				for (GuildMembers m : mList) {
					SubData sd = new SubData();
					sd = TeamUtils.toClientData(m.getPlayerId());
					if(sd != null) sdList.add(sd);
				}
			}
		}
		
		resp.put("inviteList", sdList); //邀请玩家列表
		resp.put("type", 2); //列表类型
		player.send(resp);
	}

	@Override
	public void hourChanged() {
		
	}

	@Override
	public boolean needRemoveHourListener() {
		return false;
	}

	@Override
	public void dayChanged() {
	}

	@Override
	public boolean needRemoveDayListener() {
		return false;
	}

	@Override
	public boolean update() {
		// Passes the live shared map itself, so whatever updateTeamState changes in it is seen by
		// every handler.
		TeamUtils.updateTeamState(1000, teamsMap); //销毁离线时间长的
		return true;
	}

	@Override
	public void reload() throws Exception {
		
	}

	@Override
	public int[] getEventTypes() {
		// handleEvent has cases for exactly these two types.
		return new int[] {202, 604};
	}

	@Override
	public void handleEvent(Event event) {
		Player player = (Player)event.source;
		
		switch(event.type) {
			case 202:
				if(player == null) return;
				// Scans a copy of the map values and restores teamId from the first team that
				// contains the player.
				List<Team> teams = new ArrayList<Team>(teamsMap.values());
				for (Team team : teams) {
					if(team.contains(player.getId())) {
						player.setTeamId(team.getLeader());
						break;
					}
				}
				break;
			case 604:
				// Needs teamId to still point at a live team; the disconnect time in milliseconds
				// is then stored under the player's id in that team.
				if(player == null || !teamsMap.containsKey(player.getTeamId())) return;
				Team team = teamsMap.get(player.getTeamId());
				team.getDisConnMember().put(player.getId(), System.currentTimeMillis());
				break;
			default:
				break;
		}
	}

}
