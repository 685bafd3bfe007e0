/*
 * Static helpers over the guild caches shared with GuildService: a guild map, a member map keyed
 * by player id, and a per-guild log map. Each of these has save or remove lists that record
 * changes. Every mutation updates a map and appends the entity to the matching list. Any lookup of
 * a guild's members goes through binarySearchMembersByGuildId, which sorts a fresh copy of the
 * member cache by guild id and searches it. Built on these are guild creation, dissolution by name
 * or by inactivity, joining and leaving, log recording and broadcast, and recomputing a guild's
 * totals.
 */
package com.xy.guild;

import com.xy.ObjectAccessor;
import com.xy.def.GuildLogType;
import com.xy.def.PositionType;
import com.xy.id.IDServiceEx;
import com.xy.item.ItemUtil;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.service.GuildService;
import com.xy.service.MailService;
import com.xy.service.PlayerService;
import com.xy.world.player.Player;
import com.xy.world.sync.StringSync;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jif.service.ServiceContainer;

public class GuildUtils{
	
	private static final LogDecorator log = new LogDecorator(GuildUtils.class);
	/**
	 * Twelve hours in milliseconds (43,200,000). breakupGuild uses it as the minimum guild age
	 * before any check, and as the offline time after which a chairman or member is no longer
	 * counted as active.
	 */
	public static final long EXPIR_TIME_CHAIRMAN = 1000*60*60*12;
	public static final long EXPIR_TIME_MEMBER = 1000*60*60*12; 
	/**
	 * breakupGuild compares this against the total member count, the recently seen count and the
	 * active count.
	 */
	public static final int INACTIVE_LIMIT = 20;
	/**
	 * Four hours of grace past the twelve-hour mark: inside it a guild is only warned, and beyond
	 * it (sixteen hours in all) the guild is dissolved.
	 */
	public static final long EXPIR_TIME_WARNING = 1000*60*60*4;
	public static final int APPLY_LIMITS = 30;
	/**
	 * Evaluated in int arithmetic and then widened; 604,800,000 stays below the int limit.
	 */
	public static final long APPLY_EXPIRATION = 1000*3600*24*7; //7天过期
	public static final long EXPIRATION_TIME = 1000*3600*24*7; //7天过期
	/**
	 * These fields alias the collections GuildService holds at class initialization, so every
	 * change made here acts on the same shared objects.
	 */
	private static ConcurrentHashMap<Integer,GuildMembers> cacheMembersMap = GuildService.cacheMembersMap;
	private static List<GuildMembers> cacheMemberSave = GuildService.cacheMemberSave;
	private static List<GuildMembers> cacheMemberRemove = GuildService.cacheMemberRemove;
	private static List<GuildLog> cacheLogSave = GuildService.cacheLogSave;
	private static ConcurrentHashMap<Integer, ArrayList<GuildLog>> cacheLogsMap = GuildService.cacheLogsMap;
	private static ConcurrentHashMap<Integer, Guild> cacheGuildMap = GuildService.cacheGuildMap;
	private static List<Guild> cacheGuildSave = GuildService.cacheGuildSave;
	
	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private GuildUtils() throws IllegalAccessException {
		throw new IllegalAccessException("util class can't be instantiated");
	}
	
	/**
	 * The id comes from the "ID_GUILD" sequence narrowed to int. The returned guild is not put
	 * into any cache here, so the caller must store it, for example through saveGuildData.
	 */
	public static Guild createGuild(Player player,int total, int isAutoIn) 
	{
		IDServiceEx idService = ServiceContainer.getDefault().get(IDServiceEx.class);
		int guildId = (int)idService.getIDSequence("ID_GUILD").getNextID();
		log.info("[CREATEGUILD]ID[{}]FOUNDERID[{}]", guildId,player.getId());
		Guild guild = new Guild(player, guildId,total,isAutoIn);
		return guild;
	}
	
	public static void breakupGuild(Player player, String gName) 
	{
		// 先找这个行会存不存在
		ArrayList<Guild> gList = new ArrayList<Guild>(cacheGuildMap.values());
		// Matching ignores case and surrounding spaces, and the first matching guild wins; for
		// example, " Dragon " finds a guild named "dragon". The messages then show this normalized
		// name.
		gName = gName.toLowerCase().trim();
		Guild dest=null;
		for (Guild g : gList) {
			String name = g.getGuildName().toLowerCase().trim();
			if (name.equals(gName)) {
				dest = g;
				break;
			}
		}
		if(dest == null)
		{
			player.sendFlyMsg(0,MessageFormat.format("行会{0}不存在，请输入正确的行会名称", gName));
			return;
		}
		// 删除member
		List<GuildMembers> mList = binarySearchMembersByGuildId(dest.getGuildId());
		// Each member leaves the member cache. Only online players get their guild id reset to 0;
		// offline records change only through the remove queue.
		for(GuildMembers m:mList)
		{
			cacheMembersMap.remove(m.getPlayerId());
			Player p = ObjectAccessor.getPlayer(m.getPlayerId());
			if(p != null)
			p.setGuildId(0);
		}
		cacheMemberRemove.addAll(mList);
		
		// 删除guild
		cacheGuildMap.remove(dest.getGuildId());
		
		player.sendFlyMsg(0,MessageFormat.format("行会{0}已解散，请刷新行会界面",gName));
		
		GuildService.cacheGuildRemove.add(dest);
	    // 删除guildLog
		ArrayList<GuildLog> logList = cacheLogsMap.remove(dest.getGuildId());
		if(logList != null && logList.size()>0)
			GuildService.cacheLogRemove.addAll(logList);
	}
	
	/**
	 * Periodic check that warns or dissolves inactive guilds. Only guilds at least 12 hours old
	 * are examined. Guilds to dissolve are collected first and removed afterwards, so the caches
	 * are not changed while the copied guild list is being scanned.
	 */
	public static void breakupGuild()
	{
		long now = System.currentTimeMillis(); 
		List<Guild> gList = new ArrayList<Guild>(cacheGuildMap.values());
		List<Guild> guildsRemove = new ArrayList<Guild>();
		List<GuildMembers> membersRemove = new ArrayList<GuildMembers>();
		for(Guild guild:gList)
		{
			if(now - guild.getCreateTime() >= EXPIR_TIME_CHAIRMAN)
			{
				boolean breakup = false;
				boolean warning = false;
				int gId = guild.getGuildId();
				List<GuildMembers> mList = binarySearchMembersByGuildId(gId);
				int acti = 0;
				int unrealActi = 0;
				long countDown = 0;
				// Example of the small-guild branch: a guild of 10 members created 14 hours ago
				// gets a warning with countDown 2 hours, which is time already spent in the grace
				// period, not time left. At 17 hours the same guild is dissolved.
				if(mList.size()<INACTIVE_LIMIT) //人数少于INACTIVE_LIMIT
				{
					if(now - guild.getCreateTime() > EXPIR_TIME_CHAIRMAN + EXPIR_TIME_WARNING)
						breakup = true;
					else{
						countDown = now - guild.getCreateTime() - EXPIR_TIME_CHAIRMAN;
						 warning = true;
					}
				}
				if(!breakup)
				for(GuildMembers gm:mList)
				{
					long lastOnlineTime = gm.getLastLogoutTime();
					
					// A chairman offline 12 to 16 hours causes a warning, and one offline longer
					// causes breakup. Either way the loop stops, so the counts cover only the
					// members before the chairman. A chairman seen within 12 hours falls to the
					// else branch and is counted like any member.
					if(gm.getPosition() == PositionType.CHAIRMAN.getValue() && now - lastOnlineTime > EXPIR_TIME_CHAIRMAN)
					{
						if(now - lastOnlineTime < EXPIR_TIME_CHAIRMAN + EXPIR_TIME_WARNING)
						{
							countDown = now - lastOnlineTime - EXPIR_TIME_CHAIRMAN;
							warning = true;
							break;
						}
						else{
							breakup = true;
							break;
						}
					}else 												
					if(now - lastOnlineTime < EXPIR_TIME_CHAIRMAN + EXPIR_TIME_WARNING)
					{
						unrealActi++;
						if(now - lastOnlineTime >= EXPIR_TIME_CHAIRMAN)
						{
							long tempcd = (now-lastOnlineTime - EXPIR_TIME_CHAIRMAN);
							// Keeps the largest time into the grace period among members seen 12
							// to 16 hours ago.
							countDown = countDown>tempcd ? countDown : tempcd;
						}else
							acti++;
					}
				}
				// Unless a warning is already running, fewer than INACTIVE_LIMIT in unrealActi
				// forces breakup; fewer than INACTIVE_LIMIT in acti sets the warning.
				if(!warning && unrealActi<INACTIVE_LIMIT)
					breakup = true;
				if(acti < INACTIVE_LIMIT)
					warning = true;
				
				if(breakup){
					guildsRemove.add(guild);
					membersRemove.addAll(mList);
				}
				if(warning)
				{
					guild.warning = true;
					guild.countDown = countDown;
				}
				
			}
			
		}
		// Every member of a dissolved guild receives a system mail, online or not. Only online
		// players have their guild id reset.
		if(guildsRemove.size()>0)
		{
			MailService ms = ServiceContainer.getDefault().get(MailService.class);
			for(GuildMembers m:membersRemove)
			{
				// The lock pairs the cache removal with the queue append against other code that
				// synchronizes on the same map.
				synchronized(cacheMembersMap)
				{
					cacheMembersMap.remove(m.getPlayerId());
					cacheMemberRemove.add(m);
				}
				Player p = ObjectAccessor.getPlayer(m.getPlayerId());
				if(p!=null)
				p.setGuildId(0);
				ms.sendSystemMail("系统", m.getPlayerId(), "行会解散通知", "您的行会由于活跃度太低，已经解散，你可以加入其它行会。", null, "行会解散");
			}
			
			for(Guild guild:guildsRemove)
			{
				synchronized(cacheGuildMap)
				{
					cacheGuildMap.remove(guild.getGuildId());
				}
				GuildService.cacheGuildRemove.add(guild);
			}
		}
		
	}
	
	/**
	 * Sorts a copy ascending by guild id; the cache itself is not reordered. This runs on every
	 * lookup by guild.
	 */
	public static List<GuildMembers> sortMembers()
	{
		List<GuildMembers> memberList = new ArrayList<GuildMembers>(cacheMembersMap.values());
		Collections.sort(memberList);
		return memberList;
	}
	
	/**
	 * Binary search over the sorted copy. The loop runs at most once per element and stops when
	 * the bounds cross. From the first hit at mid, it collects neighbours to the left and then to
	 * the right while their guild id matches. For example, ids [1,2,2,2,5] and gId 2 hit index 2
	 * and return indexes 2, 1 and 3. For gId 4 the search ends on index 4 (guild 5), so an empty
	 * list is returned.
	 */
	public static List<GuildMembers> binarySearchMembersByGuildId(int gId)
	{
		
		List<GuildMembers> mList = sortMembers();
		int low = 0;
		int high = mList.size()-1;
		int mid = (low+high)/2;
		GuildMembers member = null;
		int len = mList.size();
		for(int i=0;i<len&&low<=high;i++)
		{
			member = mList.get(mid);
			if(member.getGuildId() == gId)
					break;
			else if(member.getGuildId() > gId)
			{
				high = mid-1;
			}else{
				low = mid+1;
			}
			mid = (low+high)/2;
		}
		// member is null only when the member cache is empty, and then an empty list is returned.
		if(member == null )
			return new ArrayList<GuildMembers>();
		// 没有找到该行会的成员
		if(member.getGuildId() != gId)
			return new ArrayList<GuildMembers>();
		List<GuildMembers> guildList = new ArrayList<GuildMembers>();
		guildList.add(member);
		// The left walk stops at index 0 or at the first member of a different guild. The list
		// order is therefore the hit first, then left neighbours in descending index, then right
		// neighbours.
		for(int i=mid-1;i>=0&&mList.get(i).getGuildId() == gId;i--)
		{
			guildList.add(mList.get(i));
		}
		int len1 = mList.size();
		for(int i=mid+1;i<len1&&mList.get(i).getGuildId() == gId;i++)
		{
			guildList.add(mList.get(i));
		}
		return guildList;

	}
	
	/**
	 * Each type chooses which names go into the log. QUIT_GUILD and JOIN_GUILD read only the
	 * target. CREATE_GUILD and MODIFY_ANNOU read only the performer. The other listed types store
	 * both through setLogs. The caller must pass non-null members for whichever side the type
	 * reads. The log is stored through saveLogData before it is returned.
	 */
	public static GuildLog logRecord(GuildLogType type ,int guildId,GuildMembers performer,GuildMembers target)
	{
		GuildLog guildLog = null;
		
		switch(type)
		{
			case QUIT_GUILD:
				guildLog = new GuildLog(guildId,type.getValue(),target.getpName());
				break;
			case DISMISS:
				guildLog = new GuildLog(guildId,type.getValue());
				guildLog.setLogs(performer.getpName(), target.getpName());
				break;
			case CREATE_GUILD:
				guildLog = new GuildLog(guildId,type.getValue(),performer.getpName());
				break;
			case DEMOTION:
				guildLog = new GuildLog(guildId,type.getValue());
				guildLog.setLogs(performer.getpName(), target.getpName());
				break;
			case PROMOTION:
				guildLog = new GuildLog(guildId,type.getValue());
				guildLog.setLogs(performer.getpName(), target.getpName());
				break;
			case PERMIT_JOIN:
				guildLog = new GuildLog(guildId,type.getValue());
				guildLog.setLogs(performer.getpName(), target.getpName());
				break;
			case JOIN_GUILD:
				guildLog =  new GuildLog(guildId,type.getValue(),target.getpName());
				break;
			case MODIFY_ANNOU:
				guildLog =  new GuildLog(guildId,type.getValue(),performer.getpName());
				break;
			case TRANSFER_GUILD:
				guildLog = new GuildLog(guildId,type.getValue());
				guildLog.setLogs(performer.getpName(), target.getpName());
				break;
		}
		saveLogData(guildLog);
		return guildLog;
	}
	
	/**
	 * Sends packet 3111 carrying the log and the player's guild id. With broadCast, it goes to
	 * every online member of that guild; otherwise it goes only to the player. When the guild is
	 * not cached or has no members, the method returns before sending or logging anything.
	 */
	public static void sendLogUpdateRce(Player player,GuildLog glog,boolean broadCast)
	{
		CqPacket resp = new CqPacket((short)3111);
		resp.put("log", glog.makeSubData());
		resp.put("guildId", player.getGuildId());
		if(broadCast)
		{
			List<GuildMembers> mList = getMembersByGuildId(player.getGuildId());
			if(mList==null||mList.size()<1)
				return;
			
			Iterator<GuildMembers> iter = mList.iterator();
			while(iter.hasNext())
			{
				Player p = ObjectAccessor.getPlayer(iter.next().getPlayerId());
				if(p!=null)
				p.send(resp);
			}
		}else{
			player.send(resp);
		}
		log.info("cmd[{}]player[{}]guildId[{}]",(short)3111,player,player.getGuildId());
	}
	
	/**
	 * Returns null when the guild is not cached, and an empty list when the guild is cached but
	 * has no members in the member cache.
	 */
	public static List<GuildMembers> getMembersByGuildId(int guildId)
	{ 
		if(!cacheGuildMap.containsKey(guildId))
			return null;  // no guild
		
		List<GuildMembers> memberList = binarySearchMembersByGuildId(guildId);
		return memberList;
	}
	
	/**
	 * The result covers every member of the player's guild, the player included. It is null when
	 * the player has no cached membership.
	 */
	public static List<SubData> getMembersByPlayerId(int playerId)
	{
		if(!cacheMembersMap.containsKey(playerId))
			return null; //no guild
		List<SubData> memberList = new ArrayList<SubData>();
		int guildId = cacheMembersMap.get(playerId).getGuildId();
		List<GuildMembers> mList = binarySearchMembersByGuildId(guildId);
		for(GuildMembers gmb : mList)
		{
			memberList.add(gmb.makeSubData());
		}
		return memberList;
	}
	
	/**
	 * Returns the first member with that position in the search-result order, or null if there is
	 * none.
	 */
	public static GuildMembers getMemberByGuildIdAndPos(int guildId,PositionType type)
	{
		List<GuildMembers> mList = binarySearchMembersByGuildId(guildId);
		for(GuildMembers gm:mList)
		{
			if(gm.getPosition() == type.getValue())
				return gm;
		}
		return null;
		
	}

	/**
	 * Finds the chairman of the player's own guild, or returns null if the player is not cached or
	 * no member holds that position.
	 */
	public static GuildMembers getchairmanBymemberId(int playerId)
	{
		if(!cacheMembersMap.containsKey(playerId))
			return null;
		int guildId = cacheMembersMap.get(playerId).getGuildId();
		List<GuildMembers> mList = binarySearchMembersByGuildId(guildId);
		for(GuildMembers gmb:mList)
		{
			if(PositionType.CHAIRMAN.getValue()  == gmb.getPosition())
				return gmb;
		}
		return null;
		
	}
	
	/**
	 * Re-finds the player inside the guild's member list.
	 */
	public static GuildMembers getGuildMember(int playerId)
	{
		if(!cacheMembersMap.containsKey(playerId))
			return null;
		int guildId = cacheMembersMap.get(playerId).getGuildId();
		List<GuildMembers> mList = binarySearchMembersByGuildId(guildId);
		for(GuildMembers gmb:mList)
		{
			if(playerId == gmb.getPlayerId())
				return gmb;
		}
		return null;
		
	}
	
	/**
	 * Returns null when either the membership or its guild is missing from the caches.
	 */
	public static Guild getGuildByPlayerId(int playerId)
	{
		if(!cacheMembersMap.containsKey(playerId))
			return null;
		int guildId = cacheMembersMap.get(playerId).getGuildId();
		if(!cacheGuildMap.containsKey(guildId))
			return null;
		return cacheGuildMap.get(guildId);
	}
	
	/**
	 * Requires the player to belong to a cached guild. The online count drops only for an online
	 * player, who also loses the guild id and gets sync 200 with a null value, the id that
	 * addMember2Guild fills with the guild name.
	 */
	public static void delMembersByPlayerId(int playerId)
	{
		Guild guild = getGuildByPlayerId(playerId);
		// The member count drops and the guild is queued for saving before the player is handled.
		guild.decpCount();
		saveGuildData(guild);
		Player p = ObjectAccessor.getPlayer(playerId);
		if(p!=null)
		{
			guild.decOnlineCount();
			p.setGuildId(0);
			p.addSync(new StringSync(200,null,false,true));
		}
		// The record returned by the removal is the one queued for deletion.
		GuildMembers member =  cacheMembersMap.remove(playerId);
		cacheMemberRemove.add(member);
	}
	
	/**
	 * guildId must be in the guild cache. Returns null when the guild is full or the player is
	 * found neither online nor through PlayerService. An online player raises the online count and
	 * gets the guild id at once. An offline player keeps mapId -1, so the new member reports as
	 * offline. The member is created with the default member position, cached, queued for saving,
	 * and sync 200 then carries the guild name.
	 */
	public static GuildMembers addMember2Guild(int guildId,int playerId)
	{
		Guild guild = cacheGuildMap.get(guildId);
		if(guild.isTotal())
			return null;
		Player player = ObjectAccessor.getPlayer(playerId);
		int mapId = -1;
		if(player == null)
		{
			PlayerService ps = ServiceContainer.getDefault().get(PlayerService.class);
			player = ps.findPlayer(playerId);
		}else{
			mapId = player.getMapId();
			guild.addOnlineCount();
			player.setGuildId(guildId);
			
			
		}
		if(player==null)
			return null;
		
		guild.addpCount();
		saveGuildData(guild);
		GuildMembers member = new GuildMembers(playerId,guildId);
		member.setpName(player.getName()).setpLevel(player.getLevel())
			  .setpJob(player.getJob()).setpPower(ItemUtil.getBattleValue(player)).
			  setInMap(mapId).setLastLogoutTime(player.getLastLogoutTime().getTime());
		saveMemberData(member);
		player.addSync(new StringSync(200,guild.getGuildName(),false,true));
		return member;
		
	}
	
	public static void guildActual(int guildId)
	{
		// Recomputes power, online count and member count from the member cache.
		Guild guild = cacheGuildMap.get(guildId);
		
		// Example: two members with power 100 and 250, one of them online, give power 350, online
		// count 1 and member count 2.
		List<GuildMembers> members = binarySearchMembersByGuildId(guildId);
		int power = 0;
		int onlineNum =0;
		int count =0;
		if(members==null)
			return;
		for(GuildMembers gm:members)
		{
			power += gm.getpPower();
			count++;
			// A member counts as online when ObjectAccessor returns a live player for them.
			if(ObjectAccessor.getPlayer(gm.getPlayerId())!=null)
			{
				onlineNum++;
			}
		}
		guild.setPower(power);
		// Replaces the online counter object with a new one instead of updating the old counter.
		guild.setOnlineCount(new AtomicInteger(onlineNum));
		guild.setpCount(count);
		cacheGuildMap.put(guildId, guild);
		
	}
	
	public static Guild getGuild(int guildid)
	{
		return cacheGuildMap.get(guildid);
	}
	
	/**
	 * Each call appends again, so a guild saved twice appears twice in the save list.
	 */
	public static void saveGuildData(Guild guild)
	{
		cacheGuildMap.put(guild.getGuildId(), guild);
		cacheGuildSave.add(guild);
	}
	
	/**
	 * Caches the member under its player id, replacing any earlier record for that player, and
	 * queues it for saving.
	 */
	public static void saveMemberData(GuildMembers member)
	{

		cacheMembersMap.put(member.getPlayerId(), member);
		cacheMemberSave.add(member);
	}
	
	/**
	 * The first log of a guild creates that guild's list. Every log is also appended to the save
	 * list.
	 */
	public static  void saveLogData(GuildLog glog)
	{
		if(!cacheLogsMap.containsKey(glog.getGuildId()))
		{
			ArrayList<GuildLog> list = new ArrayList<GuildLog>();
			list.add(glog);
			cacheLogsMap.put(glog.getGuildId(), list);
		}else{
			cacheLogsMap.get(glog.getGuildId()).add(glog);
		}
			cacheLogSave.add(glog);
		
	}
	
}
