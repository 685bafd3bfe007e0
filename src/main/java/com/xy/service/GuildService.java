/*
 * Serves the client guild requests: creating a guild, inviting, applying, approving or refusing
 * applicants, kicking, changing positions, editing the announcement and reading logs. All guilds,
 * members and logs live in static concurrent maps that load() fills at startup, and handlers look
 * up the caller's membership first, then the guild through the member's guild id. Changes go
 * through GuildUtils, and most of them also record a GuildLog and push it to the acting player.
 * Pending applications are kept twice: player ids in each guild's GuildApply map, and one
 * ApplyPlayer snapshot per player in appPlayers for display. Player events keep member records and
 * guild online counts in step, and shutdown flushes the pending save and remove lists to the DAOs.
 */
package com.xy.service;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.def.GuildLogType;
import com.xy.def.PositionType;
import com.xy.def.RewardType;
import com.xy.def.ShieldType;
import com.xy.guild.ApplyPlayer;
import com.xy.guild.Guild;
import com.xy.guild.GuildApply;
import com.xy.guild.GuildDao;
import com.xy.guild.GuildLog;
import com.xy.guild.GuildLogDao;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildMembersDao;
import com.xy.guild.GuildUtils;
import com.xy.guild.UpdateGuildInfoAll;
import com.xy.item.ItemUtil;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.template.GuildBaseTemplate;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntLongHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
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
import jif.transaction.NoEnoughValueException;
import jif.updater.Updatable;
import jif.util.DayListener;
import jif.util.HourListener;

@OPHandler
public class GuildService implements Service, EventListener, Reloadable, Updatable, DayListener, HourListener {
    private static final LogDecorator log = new LogDecorator(GuildService.class);

    /**
     * DAO instances shared by every handler; shutdown writes the pending lists through them.
     */
    public static GuildDao guildDao = new GuildDao();
	public static GuildMembersDao membersDao = new GuildMembersDao();
	public static GuildLogDao logsDao = new GuildLogDao();

	/**
	 * Guild cache keyed by guild id; handlers read and change guild state here and never query
	 * guildDao directly.
	 */
	public static ConcurrentHashMap<Integer, Guild> cacheGuildMap = new ConcurrentHashMap<>();
	/**
	 * Guilds waiting to be written by saveOrUpdate; shutdown holds this list's lock while writing
	 * it, and applyJoin appends to it.
	 */
	public static List<Guild> cacheGuildSave = new ArrayList<>();
	public static List<Guild> cacheGuildRemove = new ArrayList<>();
	
	/**
	 * Member cache keyed by player id, so a player can belong to at most one guild; containsKey on
	 * it is the "already in a guild" test used by create, invite acceptance, applying and
	 * approval.
	 */
	public static ConcurrentHashMap<Integer, GuildMembers> cacheMembersMap = new ConcurrentHashMap<>();
	/**
	 * Members waiting to be saved or deleted; loadGuildMemberInfo queues members whose player no
	 * longer exists onto the remove list.
	 */
	public static List<GuildMembers> cacheMemberSave = new ArrayList<>();
	public static List<GuildMembers> cacheMemberRemove = new ArrayList<>();
	
	/**
	 * Log lists keyed by guild id, filled by loadGuildLogInfo; getGuildLog sorts each list in
	 * place when it is read.
	 */
	public static ConcurrentHashMap<Integer, ArrayList<GuildLog>> cacheLogsMap = new ConcurrentHashMap<>();
	public static List<GuildLog> cacheLogSave = new ArrayList<>();
	public static List<GuildLog> cacheLogRemove = new ArrayList<>();
	
	//申请玩家缓存
	private static TIntObjectHashMap<ApplyPlayer> appPlayers = new TIntObjectHashMap<>();
	/**
	 * Background refresher set up in startup and stopped in shutdown through its running flag, the
	 * only stop signal used here.
	 */
	private UpdateGuildInfoAll updateThread;


	/**
	 * The listener is registered before the caches load, and handleEvent skips players missing
	 * from cacheMembersMap, so any event that arrives during loading is ignored rather than
	 * failing.
	 */
	@Override
	public void startup() throws Exception {
		EventManager.getDefault().registerListener(this);
		load();//加载公会信息
		updateThread = new UpdateGuildInfoAll();
		updateThread.running = true;
		new Thread(updateThread, "UpdateGuildInfoThread").start();
	}

	/**
	 * Clears the refresher's flag first, then flushes guilds, members and logs in that order. Each
	 * list is written under its own lock, so code that locks the same list waits until that list
	 * is done. Save lists are written one object at a time and left as they are; remove lists are
	 * deleted as a batch and then emptied.
	 */
	@Override
	public void shutdown() throws Exception {
		updateThread.running = false;
		synchronized (cacheGuildSave) {
			for (Guild guild : cacheGuildSave) {
				guildDao.saveOrUpdate(guild);
			}
		}
		synchronized (cacheGuildRemove) {
			// The batch delete is called only when something is queued, and the list is cleared
			// afterwards so the same objects are not deleted twice.
			int size = cacheGuildRemove.size();
			if (size > 0) {
				guildDao.delete(cacheGuildRemove, size);
				cacheGuildRemove.clear();
			}
		}
		synchronized (cacheMemberSave) {
			for (GuildMembers member : cacheMemberSave) {
				membersDao.saveOrUpdate(member);
			}
		}
		synchronized (cacheMemberRemove) {
			int size = cacheMemberRemove.size();
			if (size > 0) {
				membersDao.delete(cacheMemberRemove, size);
				cacheMemberRemove.clear();
			}
		}
		synchronized (cacheLogSave) {
			for (GuildLog glog : cacheLogSave) {
				logsDao.saveOrUpdate(glog);
			}
		}
		synchronized (cacheLogRemove) {
			int size = cacheLogRemove.size();
			if (size > 0) {
				logsDao.delete(cacheLogRemove, size);
				cacheLogRemove.clear();
			}
		}
	}
	 
	
	/**创建公会 */
	public void createGuild(CqPacket packet, ClientSession session) {
		// Every check below runs before anything is charged, and each failure sends its own
		// message and returns. In order they are level, token balance, item count, name length,
		// duplicate name, announcement length and existing membership.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode()); 
		// Trimmed before the length and duplicate checks, so leading and trailing spaces neither
		// count toward the limit nor make a name distinct.
		String gName = packet.getString("guildName").trim();
		String annou = D._T(D.guild_0080);
		// New guilds start with auto-join off; autoAgree later switches this between 0 (manual)
		// and 1 (automatic).
		int isAutoIn = 0;
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		
		// Guild-wide limits and costs come from template row 1, the same row modifyGuildDesc reads
		// for the announcement limit.
		GuildBaseTemplate gbtemplate = (GuildBaseTemplate)DataService.instance.getTemplate(GuildBaseTemplate.class, 1);
		//等级限制检测
		if (player.getLevel() < gbtemplate.getCreatLv()) {
			String msg = MessageFormat.format(D._T(D.guild_0001), gbtemplate.getCreatLv());
			player.sendFlyMsg(packet.getCCode(), msg);
			return;
		}
		// cost is a pair of token type code and amount; for a pair {t, 500}, a player holding 499
		// tokens of type t is refused at the check below.
		int[] cost = gbtemplate.getCost();
		int tCount = player.getTokenCurrency(RewardType.getType(cost[0]));
		//代币检测
		if (tCount < cost[1]) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0002));
			return;
		}
		int itemId = gbtemplate.getCreatItemId();
		int costCount = gbtemplate.getCreatItemNum();
        int itemCount = player.getBag().getGameItemCount(itemId); 
        //道具检测
        if (itemCount < costCount) {
        	player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0003));
			return;
		}
        //公会名长度限制检测
        if (gName.length() > gbtemplate.getGuildName()) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0004));
			return;
		}
        //公会是否存在
        for (Guild g : cacheGuildMap.values()) {
			if (g.getGuildName().equals(gName)) {
				player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0015)); 
				return;
			}
		}
        //公会公告长度限制检测
        if (annou.length() > gbtemplate.getGuildAnnou()) {
        	player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0005));  
        	return;
        }
        //公会成员是否存在
        if (cacheMembersMap.containsKey(player.getId())) {
        	player.sendError(packet.getCCode(), D._T(D.guild_0081)); 
        	return;
        }
        //扣除代币、道具
		PlayerTransaction tx = player.newTransaction("create_guild");
		try {
			player.getBag().removeGameItemIngoreInstanceId(itemId, costCount, tx, true);
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			tx.commit();
		} catch (NoEnoughGameItemException | NoEnoughValueException e) {
			tx.rollback();
			e.printStackTrace();
		}
		
		//创建公会
		Guild guild = GuildUtils.createGuild(player, gbtemplate.getMemberNum(), isAutoIn);
		guild.setGuildName(gName);  
		guild.setAnnouncement(annou); 
		// Storing the guild id on the player matters because the power-update event recounts the
		// guild through player.getGuildId().
		player.setGuildId(guild.getGuildId());
		//设置成员信息
		GuildMembers gMember = new GuildMembers(player, guild.getGuildId(), PositionType.CHAIRMAN.getValue());
		//记录日志
		GuildLog gl = GuildUtils.logRecord(GuildLogType.CREATE_GUILD, guild.getGuildId(), gMember, null);
		//发送日志更新提醒
		GuildUtils.sendLogUpdateRce(player, gl, false);
		//保存公会成员数据
		GuildUtils.saveGuildData(guild);
		GuildUtils.saveMemberData(gMember);
		//更新公会玩家数量
		GuildUtils.guildActual(guild.getGuildId()); 
		
		resp.put("isSuccess", true);
		// Carries the same chairman fields that getGuildList adds to each entry, filled from the
		// creator.
		SubData sd = guild.makeSubData(); 
		sd.put("chairmanName", player.getName());
		sd.put("chairmanId", player.getId());
		resp.put("guildInfo", sd); 
		player.send(resp);
		
		// The arguments follow the placeholders: account id, token type and amount, item id and
		// count, then the new guild id.
		log.infoPlayer("accId[{}]redToken[{}][{}]redItem[{}][{}]gId[{}]", "createGuild",
        		player, player.getAccountId(), cost[0], cost[1], itemId, costCount, guild.getGuildId());
	}
	
	
	/**邀请公会成员*/
	@OP(code = 3091)
	public void inviteJoin(CqPacket packet, ClientSession session) { 
		// The inviter must be in a guild that exists and is not full, and the target must exist,
		// online or stored, and accept guild invites. Only an online target receives anything.
		Player player = (Player) session.getClient();
		int targetId = packet.getInt("playerId");  
		CqPacket resp = new CqPacket(packet.getCCode()); 
	 	if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// 查询自身的公会信息
		GuildMembers member = cacheMembersMap.get(player.getId());
		if (null == member) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0006));
			return;
		}
		Guild guild = cacheGuildMap.get(member.getGuildId());
		if (null == guild) {
			player.sendError(packet.getCCode(), D._T(D.guild_0008));
			return;
		}
		if (guild.isTotal()) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0009));
			return;
		}
		// 副首领和副首领以上的权限可以进行邀请和审批 true为没有权限
		if(member.getPosition()>PositionType.VICE_CHAIRMAN.getValue() && guild.applyListIsFull()) {
			player.sendMsg(packet.getCCode(), D._T(D.guild_0082)); 
			return;
		}
		
		// A target not in the online registry is loaded through PlayerService.findPlayer, only so
		// that its settings can be checked.
		boolean online = true;
		Player target = ObjectAccessor.getPlayer(targetId);
		PlayerService ps = ServiceContainer.getDefault().get(PlayerService.class);
		if (null == target) {
			online = false;
			target = ps.findPlayer(targetId); 
		}
		if (null == target) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.player_0001));
			return;
		}
		if (!target.getGameSetting().on(ShieldType.GUILD_INVITE)) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0083));
			return;
		}
		
		// The invitation is pushed as opcode 3092 with the guild and the inviter's id and name;
		// agreeinvite reads guildId and sourceId back from the client's reply.
		resp = new CqPacket((short) 3092);    
		resp.put("guildId", guild.getGuildId());
		resp.put("guildName", guild.getGuildName());
		resp.put("sourceId", player.getId());
		resp.put("sourceName", player.getName());
		//发送
		if (online) { 
			target.send(resp);
			// The invite time is stamped and saved only when the packet was actually delivered to
			// an online target.
			guild.setLastInviteTime(System.currentTimeMillis());
			GuildUtils.saveGuildData(guild);
		}
		log.infoPlayer("pos[{}]gId[{}]", "inviteJoin", player, member.getPosition(), guild.getGuildId()); 
	}
	

	/**同意加入公会*/
	@OP(code = 3093)
	public void agreeinvite(CqPacket packet, ClientSession session) { 
		// Accepting an invitation joins the guild directly or turns into an ordinary application,
		// depending on the inviter's current standing and the guild's auto-join setting.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		int gId = packet.getInt("guildId");
		int sourceId = packet.getInt("sourceId");  
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		Guild guild = cacheGuildMap.get(gId); 
		if (null == guild) {
			player.sendFlyMsg(0, D._T(D.guild_0008)); 
			return;
		}
		if (guild.isTotal()) {
			player.sendError(packet.getCCode(), D._T(D.guild_0009)); 
			return;
		}
		//如果玩家已经加入公会, 发送错误消息 
		if (cacheMembersMap.containsKey(player.getId())) {
			player.sendError(packet.getCCode(), D._T(D.guild_0021));  
			return;
		}
		
		/** 判断玩家是否直接加入公会 */
		GuildMembers source = cacheMembersMap.get(sourceId);
		// A direct join needs the inviter to still be a non-plain member of this same guild, or
		// auto-join to be on. For example, if the inviter was demoted to plain member after
		// inviting, and auto-join is off, the acceptance becomes an application instead.
		if ((source != null && source.getGuildId() == gId && source.getPosition()!=PositionType.MEMEBER.getValue()) || guild.getIsAutoIn()!=0) {
			GuildMembers target = GuildUtils.addMember2Guild(gId, player.getId());
			//记录同意加入公会的日志
			GuildLog gl = GuildUtils.logRecord(GuildLogType.JOIN_GUILD, target.getGuildId(), null, target);
			//发送日志更新提醒
			GuildUtils.sendLogUpdateRce(player, gl, false);  
			// The joiner's snapshot is dropped because they are no longer a pending applicant
			// anywhere.
			appPlayers.remove(player.getId());
			player.send(resp);
			
			/** 更新公会信息 */
			GuildUtils.guildActual(gId); 
			return;
		}
	
		/** 成员申请未处理的数量达到上限，不可申请，
		 *  否则插入申请列表缓存 */
		if (!guild.receiveApply(player.getId())) {
			player.sendMsg(0, D._T(D.guild_0082)); 
		} else {
			
	    	// The snapshot records name, battle value, job and level at application time, and
	    	// getApplyRole shows these values; there is one entry per player however many guilds
	    	// they applied to.
	    	ApplyPlayer ap = new ApplyPlayer(player.getId(), player.getName(), 
	    			ItemUtil.getBattleValue(player), player.getJob(), player.getLevel());
	    	appPlayers.put(ap.id, ap); 
		}
	}
	

	/**获取公会列表*/
	@OP(code = 3094)
	public void getGuildList(CqPacket packet, ClientSession session) { 
		// Each entry is the guild's own data plus its chairman, found by position; a guild with no
		// chairman gets a null name and id -1.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// With no guilds cached, the reply is sent without a guildList field.
		if (null == cacheGuildMap || cacheGuildMap.size() < 1) {
			player.send(resp);
		} else { 
			List<SubData> guildList = new ArrayList<>();
			for (Guild g : cacheGuildMap.values()) {
				SubData sd = g.makeSubData();
				GuildMembers chairman = GuildUtils.getMemberByGuildIdAndPos(g.getGuildId(), PositionType.CHAIRMAN);  
				sd.put("chairmanName", (null==chairman) ? null : chairman.getpName());
				sd.put("chairmanId", (null==chairman) ? -1 : chairman.getPlayerId());		
				guildList.add(sd);
			}
			resp.put("guildList", guildList);
			player.send(resp);
			
			// Logs the guild ids that were listed, taken from the map's keys.
			log.infoPlayer("guilds[{}]", "getGuildList", player, log.mapKey(cacheGuildMap));

		}
	} 
	

	/**申请加入公会*/
	@OP(code = 3095)
	public void applyJoin(CqPacket packet, ClientSession session) { 
		// The request field guildIds holds a single id, and -1 means apply to every cached guild.
		Player player = (Player) session.getClient();
		int guildId = packet.getInt("guildIds");  
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		if (cacheMembersMap.containsKey(player.getId())) {
			player.sendError(packet.getCCode(), D._T(D.guild_0011));
			return;
		}
	 
		ArrayList<Guild> guilds = new ArrayList<>();
		// An unknown id leaves the list empty, so nothing is applied and only the log line is
		// written.
		if (guildId!= -1) {  
			Guild applyGuild = cacheGuildMap.get(guildId);
			if (applyGuild != null) guilds.add(applyGuild);
		} else { 
			guilds.addAll(cacheGuildMap.values());
		}
	 
		StringBuilder sb = new StringBuilder();
		int isAutoInGuild = -1, applyNum = 0;
		ArrayList<Guild> tempGuildList = new ArrayList<>();
		
		// Full guilds are skipped with a message naming each one. The first auto-join guild that
		// accepts the player ends the whole request at once; every other guild records an
		// application if it still has room.
		for (Guild g : guilds) {
			if (g.isTotal()) {
				String msg = D._T(D.guild_0012);
				player.sendFlyMsg(packet.getCCode(), MessageFormat.format(msg, g.getGuildName()));
				continue;
			}
			
			/** 判断公会是否不经审批直接加入。 */
			if (g.getIsAutoIn() == 1) {
				// addMember2Guild can return null; the player then falls through to an ordinary
				// application for this guild.
				GuildMembers member = GuildUtils.addMember2Guild(g.getGuildId(), player.getId());
				if (member != null) {
					isAutoInGuild = g.getGuildId(); 
					player.sendFlyMsg(packet.getCCode(), MessageFormat.format(D._T(D.guild_0019), g.getGuildName()));  
					//发送更新提醒
					getGuildInfo(packet, session);	 
					//玩家加入、公会更新和发送日志提醒
					GuildLog gl = GuildUtils.logRecord(GuildLogType.JOIN_GUILD, g.getGuildId(), null, member); 
					GuildUtils.sendLogUpdateRce(player, gl, false);  
					// Returning here skips the save-list and snapshot step below, even for
					// applications already recorded in guilds earlier in the loop.
					return;
				}
			}
			
			/** 加入申请列表. 如果达到上限视为无法申请*/
			if (g.receiveApply(player.getId())) {
				tempGuildList.add(g);
				applyNum += 1; 
			}
		}

		/** 未直接加入公会时记录申请 */ 
		if (isAutoInGuild == -1) {
			for (Guild g : tempGuildList) {
				// Guilds that took an application are queued for saving, so the new apply entries
				// get persisted. sb collects "|id" pieces, and the leading separator is removed
				// later: "|4|9" is logged as "4|9".
				cacheGuildSave.add(g);
				cacheGuildMap.put(g.getGuildId(), g);
				sb.append("|" + g.getGuildId());
			}
	    	
	    	/** 申请玩家缓存*/
	    	ApplyPlayer ap = new ApplyPlayer(player.getId(), player.getName(), 
	    			ItemUtil.getBattleValue(player), player.getJob(), player.getLevel());
	    	// The snapshot is stored whenever no join happened, but the success message is sent
	    	// only when at least one guild accepted the application.
	    	appPlayers.put(ap.id, ap);
			if (applyNum > 0)
				player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0014)); 
		}
		if (sb.length() > 0) {
			//移除开头的分隔符
			sb.deleteCharAt(0);
		} 
		log.infoPlayer("applyGuildId[{}]isAutoIn[{}]applyNum[{}]", "applyJoin", player, sb.toString(), isAutoInGuild, applyNum);
	}
	

	/**通过公会名称找公会*/
	@OP(code = 3096)
	public void getGuildByName(CqPacket packet, ClientSession session) { 
		// Substring match that is case-sensitive; an empty search string matches every guild,
		// because contains("") is true. Unlike getGuildList, entries carry no chairman fields.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		String guildName = packet.getString("gName");  
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}  
    	List<SubData> gList = new ArrayList<>();
    	for (Guild g : cacheGuildMap.values()) {
			if (g.getGuildName().contains(guildName)) {
				gList.add(g.makeSubData());
			}
		}
    	resp.put("guilds", gList);
    	player.send(resp);
	}
	

	/**获取公会信息*/
	@OP(code = 3097)
	public void getGuildInfo(CqPacket packet, ClientSession session) {
		// The reply's type is 0 for a player with no guild and 1 when guildInfo is attached. myPos
		// tells the client the caller's own position.
		Player player = (Player) session.getClient(); 
		CqPacket resp = new CqPacket(packet.getCCode()); 
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		} 
		if(!cacheMembersMap.containsKey(player.getId())) {
			resp.put("type", 0);
			player.send(resp);
			return;
		}
		GuildMembers member = cacheMembersMap.get(player.getId());
		int guildId = member.getGuildId();
		Guild guild = cacheGuildMap.get(guildId);
		resp.put("type", 1);
		SubData sd = guild.makeSubData(); 
		// The chairman is resolved from the caller's member id rather than from the guild id used
		// for the guild lookup above.
		GuildMembers chairman = GuildUtils.getchairmanBymemberId(player.getId());
		String cName = (null==chairman) ? null : chairman.getpName();
		int cId = (null==chairman) ? -1 : chairman.getPlayerId();
		int myPos = (null==member) ? -1 : member.getPosition();
		sd.put("chairmanName", cName ); 
		sd.put("chairmanId", cId ); 
		sd.put("myPos",myPos );   
		resp.put("guildInfo", sd);
		
		player.send(resp);
		log.infoPlayer("gId[{}]cId[{}]myPos[{}]pCount[{}]cTime[{}]", "getGuildInfo", player,
				guildId, cId, myPos, guild.getpCount(), guild.getCreateTime());
	}


	/**获取公会成员*/
	@OP(code = 3098)
	public void getGuildMumbers(CqPacket packet, ClientSession session) { 
		// A null or empty member list is treated as "not in a guild". Otherwise the guild is
		// recounted before its online and total counts are read, so the reply reflects current
		// membership.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		List<SubData> memberList = GuildUtils.getMembersByPlayerId(player.getId()); 
		if (null == memberList || memberList.size() < 1) {
			player.sendError(packet.getCCode(), D._T(D.guild_0013));
			return;
		}
		Guild guild = GuildUtils.getGuildByPlayerId(player.getId());
		GuildUtils.guildActual(guild.getGuildId());
		int online = guild.getOnlineCount(); 
		resp.put("pCount", guild.getpCount());
		resp.put("online", online);
		resp.put("members", memberList);
		player.send(resp);
	}
	
	
	/**退出公会*/
	@OP(code = 3100)
	public void exitGuild(CqPacket packet, ClientSession session) {
		// The member record is fetched before deletion and is still used afterwards for the log
		// entry and the guild id to recount.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode()); 
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers member = cacheMembersMap.get(player.getId());
		if (null == member) {
			player.sendError(packet.getCCode(), D._T(D.guild_0013));
			return;
		}
		//删除member
		GuildUtils.delMembersByPlayerId(player.getId());
		//记录日志
		GuildLog gl = GuildUtils.logRecord(GuildLogType.QUIT_GUILD, member.getGuildId(), null, member); 
		//发送日志更新提醒
		GuildUtils.sendLogUpdateRce(player, gl, false); 
		player.send(resp);
		//更新公会信息
		GuildUtils.guildActual(member.getGuildId()); 
		
		log.infoPlayer("gId[{}]", "exitGuild", player, member.getGuildId());
	}
	

	/**踢出公会*/
	@OP(code = 3101)
	public void kickOffGuild(CqPacket packet, ClientSession session) {
		// Kicking needs vice-chairman rank or higher. A cached target must be in the same guild
		// and rank strictly lower, meaning a larger position value.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode()); 
		int targetId = packet.getInt("targetId");
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers performer = cacheMembersMap.get(player.getId()); // 获取踢人行为执行者公会信息
		GuildMembers target = cacheMembersMap.get(targetId); // 获取被踢人公会信息
		if (null == performer) {
			//通知客户端玩家未加入公会
			player.sendError(packet.getCCode(), D._T(D.guild_0013));
			return; 
		}
		int pos = performer.getPosition();
		if (pos > PositionType.VICE_CHAIRMAN.getValue()) {
			player.sendError(packet.getCCode(), D._T(D.guild_0016));
			return; 
		}
		// For example, a vice-chairman cannot kick another vice-chairman, because equal positions
		// fail the <= test, while the chairman can kick one. A target missing from the member
		// cache skips this check.
		if (target != null && (target.getGuildId() != performer.getGuildId() || target.getPosition() <= pos)) {
			player.sendError(packet.getCCode(), D._T(D.guild_0016));
			return;
		}
		//剔除公会
		GuildUtils.delMembersByPlayerId(targetId); 
		//更新公会信息
		GuildUtils.guildActual(performer.getGuildId());
		//记录日志
		GuildLog gl = GuildUtils.logRecord(GuildLogType.DISMISS, performer.getGuildId(), performer, target);
		//更新日志
		GuildUtils.sendLogUpdateRce(player, gl, false); 
		Guild guild = cacheGuildMap.get(performer.getGuildId());
		resp.put("pCount", guild.getpCount());
		player.send(resp);
		
		log.infoPlayer("gId[{}]targetId[{}]", "kickOffGuild", player, guild.getGuildId(), targetId);
	}
	 
	
	/**修改公会成员职位*/
	@OP(code = 3102)
	public void changePosition(CqPacket packet, ClientSession session) {
		// Only the chairman may change positions, and type must be one of the PositionType values.
		// Setting a member's current position again does nothing, and choosing chairman hands over
		// leadership.
		Player player = (Player) session.getClient();
		int targetId = packet.getInt("targetId"); 
		int type = packet.getInt("type");
		CqPacket resp = new CqPacket(packet.getCCode()); 
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers performer = cacheMembersMap.get(player.getId());
		GuildMembers target = cacheMembersMap.get(targetId); 
		// Ends silently with no reply when either player is not in a guild.
		if (performer == null || target == null) return;
		if (target.getGuildId() != performer.getGuildId() || !isValidPosition(type)) {
			player.sendError(packet.getCCode(), D._T(D.guild_0017));
			return;
		}
		if (performer.getPosition() != PositionType.CHAIRMAN.getValue()) {
			player.sendError(packet.getCCode(), D._T(D.guild_0017));
			return; 
		}
	 
		if (target.getPosition() == type) {
			return; 
		}
		if (type == PositionType.CHAIRMAN.getValue()) {
			// Delegates with the same packet, which also carries targetId, so makeOverPresident
			// acts on the same target.
			makeOverPresident(packet, session);
			return; 
		}
		
		GuildMembers typeMember = null;
		// Only the vice-chairman seat is checked for an existing holder; if someone holds it, the
		// request is refused with that holder's name. Other positions can be given to any number
		// of members.
		if (type == PositionType.VICE_CHAIRMAN.getValue()) {
			typeMember = GuildUtils.getMemberByGuildIdAndPos(target.getGuildId(), PositionType.getType(type));
		}
		if (typeMember != null) {
			player.sendError(packet.getCCode(), MessageFormat.format(D._T(D.guild_0018), typeMember.getpName())); 
			return;
		}
		
		target.setPosition(type);
		GuildUtils.saveMemberData(target);
		GuildLog gl = null;
		// Only a move to vice-chairman is logged as a promotion; a move to any other non-chairman
		// position is logged as a demotion.
		if (type == PositionType.VICE_CHAIRMAN.getValue()) {
			gl = GuildUtils.logRecord(GuildLogType.PROMOTION, target.getGuildId(), performer, target);  
		} else { 
			gl = GuildUtils.logRecord(GuildLogType.DEMOTION, target.getGuildId(), performer, target);  
		}
		GuildUtils.sendLogUpdateRce(player, gl, false);  
		resp.put("newPos", type);
		resp.put("targetId", targetId);
		// myPos is always chairman, because only the chairman gets this far.
		resp.put("myPos", (int) PositionType.CHAIRMAN.getValue());
		resp.put("myId", player.getId());
		player.send(resp);
		
		log.info("[changePosition]gId[" + target.getGuildId() + "]pId[" + performer.getPlayerId() + "]myPos[" + PositionType.CHAIRMAN.getValue()
				+ "]targetId[" + target.getPlayerId() + "]newPos[" + type + "]");
	}


	/**
	 * Linear scan over the enum; any value matching a PositionType's getValue() is accepted.
	 */
	private static boolean isValidPosition(int type) {
		for (PositionType pt : PositionType.values()) {
			if (pt.getValue() == type) return true;
		}
		return false;
	}


	/**获取申请列表*/
	@OP(code = 3103)
	public void getApplyRole(CqPacket packet, ClientSession session) {
		// Lists pending applicants for the caller's guild. Plain members receive no reply at all.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers performer = cacheMembersMap.get(player.getId()); 
		if (performer == null) return;
		if (performer.getPosition() == PositionType.MEMEBER.getValue()) {
			//普通成员无权查看
			return;
		}  
		GuildApply guildApply = cacheGuildMap.get(performer.getGuildId()).getGuildApply();
		TIntLongHashMap applyMap = guildApply.getApplyMap();
		if (null == applyMap || applyMap.size() < 1) {
			player.send(resp);
			return; //此时等待中的申请队列是空的
		}
		List<SubData> applyList = new ArrayList<>();  
		// Trove keys() returns a new array, so removing entries inside the loop does not disturb
		// the loop. Ids with no cached snapshot are dropped from the guild's apply map and left
		// out of the reply.
		int[] playerId = applyMap.keys();
    	StringBuilder sb = new StringBuilder();
		for (int pId : playerId) {
			ApplyPlayer ap = appPlayers.get(pId); 
			if (null == ap) {//角色为空
				applyMap.remove(pId);
			} else {
				applyList.add(ap.makeSubData());
				sb.append("|" + pId);
			}
		}
		resp.put("applyList", applyList);
		player.send(resp);
		
		if (sb.length() > 0) {
			 //移除开头的分隔符
			sb.deleteCharAt(0);
		}
		log.infoPlayer("applyList[{}]", "getApplyRole", player, sb.toString());
	}
 

	/**批准申请加入公会*/
	@OP(code = 3104)
	public void agreeApplyJoin(CqPacket packet, ClientSession session) {
		// Approves one applicant, or every pending one when playerId is -1. Members ranked below
		// vice-chairman are ignored without a reply.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		int targetId = packet.getInt("playerId");  
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers performer = cacheMembersMap.get(player.getId()); 
		if (performer == null) return;
		Guild guild = cacheGuildMap.get(performer.getGuildId()); 
		if (guild == null) return; 
		if (performer.getPosition() > PositionType.VICE_CHAIRMAN.getValue()) {
			// 无权限批准申请加入公会 
			return;
		}
		
		int[] applyIds = null;
		if (targetId != -1) {
			// A single id must currently be in the guild's apply map; otherwise the same error as
			// an empty list is sent.
			if (!guild.getGuildApply().getApplyMap().containsKey(targetId)) {
				player.sendError(packet.getCCode(), D._T(D.guild_0020));
				return;
			}
			applyIds = new int[1];
			applyIds[0] = targetId;
		} else {//同意全部
			applyIds = guild.getGuildApply().getApplyMap().keys();
		}
		
		if (applyIds == null || applyIds.length < 1) {
			player.sendError(packet.getCCode(), D._T(D.guild_0020));  
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		for (int tId : applyIds) {
			// Checked before each approval, so approving everyone stops at the first applicant
			// once the guild is full; members added earlier in the same call stay.
			if (guild.isTotal()) {
				player.sendError(packet.getCCode(), D._T(D.guild_0009)); 
				return;  
			}
			//如果与批准对象档已经加入公会, 发送消息，在原地等待重新审批
			if (cacheMembersMap.containsKey(tId)) {
				//id角色已经有公会
				player.sendError(packet.getCCode(), D._T(D.guild_0021));
			} else {
				// Each approval writes two log entries, PERMIT_JOIN then JOIN_GUILD, removes the
				// applicant from the apply map and the snapshot cache, and sends the shared
				// response. Those per-approval sends happen before pCount is added below.
				GuildMembers target = GuildUtils.addMember2Guild(performer.getGuildId(), tId);
				//记录日志
				GuildLog gl = GuildUtils.logRecord(GuildLogType.PERMIT_JOIN, target.getGuildId(), performer, target);
				//发送日志更新提醒
				GuildUtils.sendLogUpdateRce(player, gl, false);
				gl = GuildUtils.logRecord(GuildLogType.JOIN_GUILD, target.getGuildId(), performer, target);
				//发送日志更新提醒
				GuildUtils.sendLogUpdateRce(player, gl, false);
				//移除申请队列的对象
				guild.getGuildApply().getApplyMap().remove(tId); 
				appPlayers.remove(tId); 
				player.send(resp);
				sb.append("|" + tId);
			}
		}
		
		//更新公会信息
		GuildUtils.guildActual(performer.getGuildId());
		resp.put("pCount", guild.getpCount());
		player.send(resp);
		
		if (sb.length() > 0) { 
			sb.deleteCharAt(0); //移除开头的分隔符
		}
		
		log.infoPlayer("agreeIds[{}]", "agreeApplyJoin", player, sb.toString());
	}
	

	/**拒绝申请加入公会*/
	@OP(code = 3105)
	public void refuseApplyJoin(CqPacket packet, ClientSession session) {
		// Refuses one applicant, or all of them when playerId is -1. Only the guild's apply map
		// changes; the players' snapshots in appPlayers stay.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		int targetId = packet.getInt("playerId");  
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers performer = cacheMembersMap.get(player.getId()); 
		if (performer == null) return;
		Guild guild = cacheGuildMap.get(performer.getGuildId()); 
		if (guild == null) return; 
		if (performer.getPosition() > PositionType.VICE_CHAIRMAN.getValue()) {
			// 无权限处理申请
			return;
		} 
		if (targetId != -1) {
			guild.getGuildApply().getApplyMap().remove(targetId);
		} else {//拒绝全部
			guild.getGuildApply().getApplyMap().clear();
		}
		player.send(resp);
		log.infoPlayer("targetId[{}]", "refuseApplyJoin", player, targetId);
	}
	

	/**更改公会宣言*/
	@OP(code = 3106)
	public void modifyGuildDesc(CqPacket packet, ClientSession session) {
		// The text is trimmed first, so an announcement differing only by outer spaces counts as
		// unchanged. It needs vice-chairman rank or higher and must fit the template's
		// announcement limit.
		Player player = (Player) session.getClient();
		String annou = packet.getString("descStr").trim();  
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers performer = cacheMembersMap.get(player.getId()); 
		if (performer == null) return;
		
		if (performer.getPosition() > PositionType.VICE_CHAIRMAN.getValue()) {
			//无权限修改公会公告
			player.sendError(packet.getCCode(), D._T(D.guild_0022));
			return;
		} 
		GuildBaseTemplate template = (GuildBaseTemplate)DataService.instance.getTemplate(GuildBaseTemplate.class, 1);
		if (annou.length() > template.getGuildAnnou()) {
			//公会公告长度超过上限
			player.sendError(packet.getCCode(), D._T(D.guild_0005));
			return;
		}
		Guild guild = cacheGuildMap.get(performer.getGuildId()); 
		if (annou.equals(guild.getAnnouncement())) {
			//上次公告内容与新内容一致，不进行更新
			player.sendError(packet.getCCode(), D._T(D.guild_0023));
			return;
		}
		guild.setAnnouncement(annou); 
		GuildUtils.saveGuildData(guild);
		
		//记录日志
		GuildLog gl = GuildUtils.logRecord(GuildLogType.MODIFY_ANNOU, guild.getGuildId(), performer, null);
		//发送日志更新提醒
		GuildUtils.sendLogUpdateRce(player, gl, false);
		player.sendFlyMsg(packet.getCCode(), D._T(D.guild_0024)); 
		
		log.infoPlayer("gId[{}]annou[{}]", "modifyGuildDesc", player, guild.getGuildId(), annou);
	}
	

	/**传位于他人*******/
	public void makeOverPresident(CqPacket packet, ClientSession session) { 
		// Reached directly or from changePosition. The caller becomes a plain member and the
		// target becomes chairman, each saved separately, and the reply gives both new positions.
		Player player = (Player) session.getClient(); 
		CqPacket resp = new CqPacket(packet.getCCode());
		int targetId = packet.getInt("targetId"); 
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}

		GuildMembers performer = cacheMembersMap.get(player.getId());
		GuildMembers target = cacheMembersMap.get(targetId);

		//只有权限大于等于会长的才能把权力转让给他人
		if (performer == null) return;
		// Refuses callers whose position value is numerically below CHAIRMAN's value.
		if (performer.getPosition() < PositionType.CHAIRMAN.getValue()) {
			//无权限转让会长
			player.sendError(packet.getCCode(), D._T(D.guild_0025));
			return;
		}
		if (target == null) return;
		//交接
		performer.setPosition(PositionType.MEMEBER.getValue());
		GuildUtils.saveMemberData(performer);
		target.setPosition(PositionType.CHAIRMAN.getValue());
		GuildUtils.saveMemberData(target); 
		
		//记录日志
		GuildLog gl = GuildUtils.logRecord(GuildLogType.TRANSFER_GUILD, target.getGuildId(), performer, target);
		//发送日志更新提醒
		GuildUtils.sendLogUpdateRce(player, gl, false);
		player.sendFlyMsg(packet.getCCode(), MessageFormat.format(D._T(D.guild_0084), target.getpName()));  
	 
		//返回信息
		resp.put("newPos", (int) PositionType.CHAIRMAN.getValue());
		resp.put("targetId", targetId);
		resp.put("myPos", (int) PositionType.MEMEBER.getValue());
		resp.put("myId", player.getId());
		resp.put("newChairmanName", (target != null ? target.getpName() : null));
		player.send(resp);  

		log.info("gId[{}]targetId[{}]", "makeOverPresident", player, target.getPlayerId());
	}
	

	/**查看日志*/
	@OP(code = 3108)
	public void getGuildLog(CqPacket packet, ClientSession session) {
		// Replies with up to ten entries of the guild's cached log list, taken after sorting that
		// list in place by GuildLog's natural order; with 25 cached logs only the first 10 after
		// sorting are sent.
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode()); 
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		} 
		GuildMembers member = cacheMembersMap.get(player.getId()); 
		if (member == null) return;  
		
		ArrayList<GuildLog> logList = cacheLogsMap.get(member.getGuildId());
		
		if (null == logList || logList.size() < 1) {
			player.sendError(packet.getCCode(), D._T(D.guild_0026)); 
			return;
		}
		List<SubData> sdList = new ArrayList<>();
		Collections.sort(logList); 
		int logCount = 0;
		for (GuildLog gl : logList) {
			sdList.add(gl.makeSubData());	
			if (++logCount >= 10) break;
		}
		
		resp.put("logs", sdList);
		resp.put("guildId", member.getGuildId());
		player.send(resp);
		
		log.infoPlayer("gId[{}]", "getGuildLog", player, member.getGuildId());
	}

	
	/** 清空申请列表 */
	@OP(code = 3109)
	public void cleanApplyList(CqPacket packet, ClientSession session) { 
		// Empties the guild's apply map and saves the guild. No reply packet is sent, and the
		// applicants' snapshots in appPlayers stay.
		Player player = (Player) session.getClient();
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		} 
		GuildMembers member = cacheMembersMap.get(player.getId()); 
		if (member == null) return;  
		
		if(member.getPosition() > PositionType.VICE_CHAIRMAN.getValue()) {
			//无权限处理此消息
			player.sendError(packet.getCCode(), D._T(D.sys_0006));
			return;
		}
		
		Guild guild = cacheGuildMap.get(member.getGuildId());
		guild.getGuildApply().getApplyMap().clear();
		GuildUtils.saveGuildData(guild); 
		log.infoPlayer("gId[{}]", "cleanApplyList", player, guild.getGuildId());
	}


	@OP(code = 3110)
	public void autoAgree(CqPacket packet, ClientSession session) {
		// isAutoIn 0 sets manual approval; 1 sets automatic approval and at once admits pending
		// applicants while the guild has room. Any other value gets an error and changes nothing.
		Player player = (Player) session.getClient(); 
		CqPacket resp = new CqPacket(packet.getCCode());
		int isAutoIn = packet.getInt("isAutoIn");  
		if (null == player) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		GuildMembers performer = cacheMembersMap.get(player.getId()); 
		if (performer == null) return; 
		Guild guild = cacheGuildMap.get(performer.getGuildId()); 
		if (isAutoIn == 0) {
			//设为手动
			guild.setIsAutoIn(isAutoIn);
		} else if(isAutoIn == 1) {
			//设为自动
			guild.setIsAutoIn(1);
			// Applicants already in some guild are removed from both the apply map and the
			// snapshot cache. Others are added with the same two log entries that agreeApplyJoin
			// writes.
			int[] applyIds = guild.getGuildApply().getApplyMap().keys();
			if (applyIds == null || applyIds.length <= 0) {
				// 无其他操作
			} else for (int tId : applyIds) { 
				// Stops at the first applicant once the guild is full; the remaining applications
				// stay queued.
				if (guild.isTotal())  break; 
				//申请人已加入其他公会, 移除其申请
				if (cacheMembersMap.containsKey(tId)) {
					appPlayers.remove(tId);
					guild.getGuildApply().getApplyMap().remove(tId); 
				} else {
					GuildMembers target = GuildUtils.addMember2Guild(performer.getGuildId(), tId);
					//记录日志
					GuildLog gl = GuildUtils.logRecord(GuildLogType.PERMIT_JOIN, 
							target.getGuildId(), performer, target); 
					//发送日志更新提醒
					GuildUtils.sendLogUpdateRce(player, gl, false);
					gl = GuildUtils.logRecord(GuildLogType.JOIN_GUILD, 
							target.getGuildId(), performer, target);
					//发送日志更新提醒
					GuildUtils.sendLogUpdateRce(player, gl, false);
					//移除申请队列的对象 
					guild.getGuildApply().getApplyMap().remove(tId); 
				} 
			}
		} else {
			//值不是1或者0返回错误提示
			player.sendError(packet.getCCode(), D._T(D.sys_0007));
			return;
		}
		
		//更新公会人数
		GuildUtils.guildActual(performer.getGuildId());
		GuildUtils.saveGuildData(guild);
	
		resp.put("isAutoIn", isAutoIn);
		resp.put("pCount", guild.getpCount());
		player.send(resp);
		
		log.infoPlayer("gId[{}]", "autoAgree", player, guild.getGuildId());
	}

	 
	@Override
	public int[] getEventTypes() {
		return new int[] { 603, 604, 201, 502, 501 };
	}


	@Override
	public void handleEvent(Event event) {
		Player player = (Player) event.source;
		if (player == null) {
			return;
		}  
		switch (event.type) {
		case 201:
			//切换地图
			if (cacheMembersMap.containsKey(player.getId())) {
				cacheMembersMap.get(player.getId()).setInMap(player.getMapId());
			}
			break;
		// Power changes trigger a recount through the player's stored guild id, which is set at
		// creation and at login.
		case 502:
			//战力更新
			if (cacheMembersMap.containsKey(player.getId())) {
				GuildMembers member = cacheMembersMap.get(player.getId());
				member.setpPower(ItemUtil.getBattleValue(player));
				//更新公会成员
				GuildUtils.guildActual(player.getGuildId()); 
			}
			break; 
		// At login the member's map is set, the guild's online count goes up, and the player's
		// guild id is synced from the member record.
		case 603: 
			//上线
			if(cacheMembersMap.containsKey(player.getId())) { 
				GuildMembers member = cacheMembersMap.get(player.getId());
				member.setInMap(player.getMapId());
				//更新公会信息
				cacheGuildMap.get(member.getGuildId()).addOnlineCount();
				player.setGuildId(member.getGuildId());
			}
		    break;
		// inMap -1 marks the member offline, the same value load gives every member, and the
		// guild's online count goes down to balance the login case.
		case 604:
			//下线
			if(cacheMembersMap.containsKey(player.getId())) {
				GuildMembers member = cacheMembersMap.get(player.getId());
				member.setInMap(-1);
				member.setLastLogoutTime(player.getLastLogoutTime().getTime());
				//更新公会信息
				cacheGuildMap.get(member.getGuildId()).decOnlineCount();
			}
			break;
		// Level changes refresh level and power on the member record but do not recount the guild.
		case 501:
			//等级更新
			if(cacheMembersMap.containsKey(player.getId())) {
				GuildMembers member = cacheMembersMap.get(player.getId());
				member.setpLevel(player.getLevel())
					  .setpPower(ItemUtil.getBattleValue(player));
			}
			break; 
		default:
			break;
		}
	}

	/**
	 * Does nothing, so the caches are filled only by load during startup.
	 */
	@Override
	public void reload() throws Exception {
	}


	@Override
	public boolean update() {
		// No periodic work is done here; the method always returns false.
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
	public void hourChanged() {
 
	}


	@Override
	public boolean needRemoveHourListener() {
		return false;
	}

	
	
	/**	加载工会信息 ********************** ********************** ********************** */ 
	public void load() { 
		//加载公会
		loadGuildInfo();
		//加载公会成员
		loadGuildMemberInfo();
		//加载公会日志
		loadGuildLogInfo();
	} 
	

	/**加载所有公会*/
	public void loadGuildInfo(){
		/** 查询所有公会*/
		List<Guild> guildList = guildDao.getGuilds();
		// Each loaded guild is cached, then its stored applications are matched against players.
		if(guildList == null || guildList.size() < 1) {
			return;
		} else {
			Iterator<Guild> gIter = guildList.iterator();
	    	PlayerService ps = ServiceContainer.getDefault().get(PlayerService.class);
			while (gIter.hasNext()) {
				Guild g = gIter.next(); 
				/** 将公会添加到缓存 */
				cacheGuildMap.put(g.getGuildId(), g); 
				/** 获取并整合公会的申请信息 */
				GuildApply gApply = g.getGuildApply();
				if (gApply != null && gApply.getApplyMap().size() > 0) {
					int[] pIds = gApply.getApplyMap().keys();
					
					// An applicant already in appPlayers, for example because they applied to an
					// earlier guild in this load, keeps that snapshot. Otherwise the player is
					// looked up, cached if found, or dropped from this guild's apply map if not.
					for (int pId : pIds) {
						if (appPlayers.containsKey(pId))
							continue;
						
						Player p = ps.findPlayer(pId);  
						if (null != p) 
							//申请玩家缓存
							appPlayers.put(pId, new ApplyPlayer(p.getId(), p.getName(), 
									ItemUtil.getBattleValue(p), p.getJob(), p.getLevel()));
						else  
							//对象不存在,移除申请 
							g.getGuildApply().getApplyMap().remove(pId); 
					}
				}
			}
		}
	}

	/**加载所有公会成员*/
	public void loadGuildMemberInfo(){
		/** 读取公会成员*/
		List<GuildMembers> memberList = membersDao.getGuildMembers();
		// Members whose player cannot be found are queued for deletion at shutdown and left out of
		// the cache.
		if(memberList == null || memberList.size() < 1) {
			return;
		} else { 
			Iterator<GuildMembers> mIter = memberList.iterator();
	    	PlayerService ps = ServiceContainer.getDefault().get(PlayerService.class);
	    	Player  player;
			while (mIter.hasNext()) {
				GuildMembers gm = mIter.next(); 
				player = ps.findPlayer(gm.getPlayerId(), true, false); 
				if (player == null) {
					// 此处应该为正常场景，请勿指定为错误
					cacheMemberRemove.add(gm);
				} else {
					/** 计算玩家属性、更新成员缓存数据 */
					player.refreshProperties(false); 
					gm.setpName(player.getName()).setpLevel(player.getLevel()).setpJob(player.getJob())
						.setpPower(ItemUtil.getBattleValue(player)).setInMap(-1)
						.setLastLogoutTime(player.getLastLogoutTime().getTime());
					cacheMembersMap.put(gm.getPlayerId(), gm);
				}
			}
		}
	}

	/**加载所有公会日志，同时删除过期日志*/
	public void loadGuildLogInfo(){
		/** 删除七天前的日志 */
		long expirationTime = System.currentTimeMillis() - 7  * 24 * 60 * 60 * 1000L;  
		logsDao.delLogsbyTime(expirationTime); 
		/** 加载剩余日志并按公会分组 */
		List<GuildLog> guildLogs = logsDao.getLogs(); 
		if(guildLogs == null || guildLogs.size() < 1) {
			return;
		} else { 
			Iterator<GuildLog> gIter = guildLogs.iterator(); 
			while (gIter.hasNext()) {
				GuildLog gl = gIter.next();
				// The first log seen for a guild creates its list, and later ones are appended,
				// keeping the order getLogs returned.
				if (!cacheLogsMap.containsKey(gl.getGuildId())) {
					ArrayList<GuildLog> logList = new ArrayList<>();
					cacheLogsMap.put(gl.getGuildId(), logList);
					logList.add(gl);
				} else {
					cacheLogsMap.get(gl.getGuildId()).add(gl);  
				}
			}
		}
	} 


}
