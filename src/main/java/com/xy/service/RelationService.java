/*
 * Keeps two kinds of shared state. The first is each player's friends and blacklist, held in
 * friendsMap. The second is a server-wide directory of PlayerBrief summaries, indexed by name and
 * by id. At startup load() fills the directory from the jdao store. The OP-coded packet handlers
 * read and change these maps and reply with CqPackets. Player events refresh briefs, and they load
 * or evict friend records through dao. update() and shutdown() write any record whose change flag
 * is set back through dao.
 */
package com.xy.service;

import com.xy.D;
import com.xy.gm.entity.PlayerSkipInstance;
import com.xy.log.LogDecorator;
import com.xy.log.SLog;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.player.relationship.FriendList;
import com.xy.world.player.relationship.PlayerBrief;
import com.xy.world.player.relationship.PlayerFriends;
import com.xy.world.player.relationship.PlayerFriendsDAO;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jif.conf.ConfigData;
import jif.data.Reloadable;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.jedis.JedisDAOEx;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.updater.Updatable;
import jif.util.DayListener;
import jif.util.HourListener;
import jif.util.StringUtil;
import jif.util.json.JsonUtil;

import net.sf.json.JSON;

@OPHandler
public class RelationService implements Service,EventListener,Reloadable,Updatable,DayListener,HourListener{
	 private static final LogDecorator log = new LogDecorator(RelationService.class);
	 /**
	  * Category in jdao under which every player's brief is stored as JSON keyed by player id;
	  * load() reads the whole category back.
	  */
	 private static final String categoryName = "playerBean";
     private static   PlayerFriendsDAO dao = new PlayerFriendsDAO();
     private static JedisDAOEx jdao = new JedisDAOEx();
    /**
     * 玩家好友关系链
     * Integer --->目前是playerId
     */
    private static ConcurrentHashMap<Integer,PlayerFriends> friendsMap = new ConcurrentHashMap<Integer, PlayerFriends>();
	/**
	 * 搜索结果
	 */
	private static ConcurrentHashMap<String,PlayerBrief> allPlayerBrief = new ConcurrentHashMap<String, PlayerBrief>();
	
	/**
	 * Id-keyed twin of allPlayerBrief; updateBriefData and removeBriefData keep both maps in step.
	 * Unlike the other two maps this is a plain Trove map, not a concurrent one.
	 */
	private static TIntObjectHashMap<PlayerBrief> allPBriefById = new TIntObjectHashMap<PlayerBrief>();
	

	@Override
	public void startup() throws Exception {
		// Registers for the event types listed in getEventTypes, then fills the brief directory
		// from the store.
		EventManager.getDefault().registerListener(this);
		load();
	}

	/**
	 * Only records flagged as changed are written here, and their flag is left as it is.
	 */
	@Override
	public void shutdown() throws Exception {
		if(friendsMap.size()>0){
			for(PlayerFriends pf:friendsMap.values()){
				if(pf.isChange())
					dao.saveOrUpdate(pf);
			}	
		}
	}
	
	/**
	 * Adds one friend whose id arrives as a numeric string in "pIds". Unknown ids, the player's
	 * own id, existing friends and blacklisted ids are all refused. On success the reply carries
	 * the target's summary.
	 */
	@OP(code = 3173)
	public void addFriend(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// A player with no loaded record gets a fresh PlayerFriends, which reaches friendsMap only
		// through the put after a successful add.
		PlayerFriends pfriends = friendsMap.get(player.getId());
		if(pfriends==null)
			pfriends = new PlayerFriends(player.getId());
		
		//AddFriend is full?
		if(pfriends.isFull()){
			player.sendFlyMsg(packet.getCCode(), D._T(D.friend_0016));			
			return;
		}
		
		// Integer.valueOf throws NumberFormatException if "pIds" is not a plain integer.
		int idStr = Integer.valueOf(packet.getString("pIds"));
		PlayerBrief playertarget = allPBriefById.get(idStr);
		// An id with no brief in the directory ends the handler without sending any reply.
		if(playertarget==null)return;
		//not add self
		if(idStr==player.getId()){
			player.sendFlyMsg(packet.getCCode(),D._T(D.friend_0023));	
			return;
		}
		
		if(pfriends.getFriends().getFriends().containsKey(idStr)){
			player.sendFlyMsg(packet.getCCode(), D._T(D.friend_0024));	
			return;
		}
		
		if(pfriends.getFriendBacks().getFriends().containsKey(idStr)){
			player.sendFlyMsg(packet.getCCode(), D._T(D.friend_0025));	
			return;
		}

		if(pfriends.isFull()){
			player.sendFlyMsg(packet.getCCode(), D._T(D.friend_0016));	
		}
		
		pfriends.addFriend(idStr);
		// This put is what stores a record that was newly created above; for an existing record it
		// re-puts the same object.
		friendsMap.put(player.getId(), pfriends);
		// add to job header icon level
		resp.put("id", playertarget.getId());
		resp.put("name", playertarget.getName());
		// The head icon is always sent as 0, while the other fields come from the target's brief.
		resp.put("headIcon",0 );
		resp.put("level", playertarget.getLevel());
		resp.put("job",playertarget.getJob());
		resp.put("power",playertarget.getPower());
		// FromType is echoed back unchanged from the request.
		resp.put("FromType", packet.getInt("FromType"));
		resp.send(session);
	}

	// 删除好友
	@OP(code = 3174)
	public void removeFriend(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());

		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}

		int targetId = packet.getInt("targetId");
		PlayerFriends pfriends = friendsMap.get(player.getId());
		// A player whose friend record is not loaded gets the generic player_0001 error rather
		// than a friend-specific message.
		if (pfriends == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// The success message and reply are sent whatever removeFriend does, since this method
		// never checks that targetId was a friend.
		pfriends.removeFriend(targetId);
		friendsMap.put(player.getId(), pfriends);
		player.sendFlyMsg(packet.getCCode(), D._T(D.friend_0026));	
		resp.put("id", targetId);
		resp.send(session);
		log.info("targetId[{}]", packet.getCCode(), player,targetId);
	}

	// 获得好友列表
	@OP(code = 3175)
	public void getFriendList(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());

		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		PlayerFriends pfriends = friendsMap.get(player.getId());
		if (pfriends == null) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.friend_0027));	
			return;
		}

		ArrayList<SubData> sdList = new ArrayList<SubData>();
		// Only the keys (friend ids) are used; the Long values are ignored here.
		ConcurrentHashMap<Integer, Long> fMap = pfriends.getFriends().getFriends();
		for (Iterator<Integer> iter = fMap.keySet().iterator(); iter.hasNext();) {
			int id = iter.next();
			PlayerBrief brief = this.allPBriefById.get(id);
			// Friend ids missing from the directory are dropped silently, so the list can be
			// shorter than the friend count.
			if (brief != null) {
				sdList.add(brief.makeSubData());
			}
		}
		resp.put("friends", sdList);
		resp.send(session);
	}

	@OP(code = 3176)
	public void searchPlayerByName(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());

		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		String name = packet.getString("name");

		// The search is a case-sensitive substring match over all known names, so "ab" matches
		// "xaby".
		ArrayList<SubData> sdList = searchByName(name);

		if (sdList.size() == 0) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.player_0001));	
			return;
		}
		resp.put("players", sdList);
		resp.send(session);
	}

	/**
	 * 获得私聊目标列表
	 * 
	 * @param packet
	 * @param session
	 */
	@OP(code = 3177)
	public void getPrivateTargets(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// Recent private-chat contacts come from ChatServiceEx; a null list gets an empty reply.
		ChatServiceEx chatServiceEx = ServiceContainer.getDefault().get(ChatServiceEx.class);
		TIntArrayList privatetargets = chatServiceEx.getRecentContacts(player.getId());
		if (privatetargets == null) {
			player.send(resp);
			return;
		}
		// Passing false together with a throwaway PlayerFriends means no friend list is changed
		// and every contact with a brief is listed.
		ArrayList<SubData> list = getPrivateTargetsData(privatetargets,false, new PlayerFriends());

		resp.put("RelationList", list);
		resp.send(session);
	}
	
	
	@OP(code = 3181)
	public void oneKeyaddFriendList(CqPacket packet,ClientSession session){
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		
		ChatServiceEx chatServiceEx = ServiceContainer.getDefault().get(ChatServiceEx.class);
		TIntArrayList privatetargets = chatServiceEx.getRecentContacts(player.getId());
		if(privatetargets == null){
			resp.send(session);
			return;
		}
		
		PlayerFriends pfriends = friendsMap.get(player.getId());
		if(pfriends== null){
			pfriends = new PlayerFriends(player.getId());
		}
		
		// getPrivateTargetsData changes pfriends in place, so the put below is needed to keep a
		// record created at this call.
		ArrayList<SubData> list = getPrivateTargetsData(privatetargets, true,pfriends);
		friendsMap.put(player.getId(), pfriends);
		resp.put("friends", list);
		resp.send(session);
	}
	
	/**
	 * 获得黑名单列表
	 */
	@OP(code = 3178)
	public void getBackList(CqPacket packet,ClientSession session){
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		PlayerFriends pfriends = friendsMap.get(player.getId());
	
		ArrayList<SubData> sdList = new ArrayList<SubData>();
		
		// With no record or no blacklist the reply is sent without a "blacklist" field.
		if(pfriends==null || pfriends.getFriendBacks()==null){
			resp.send(session);
			return;
		}
		
		ConcurrentHashMap<Integer, Long> fMap = pfriends.getFriendBacks().getFriends();
		for (Iterator<Integer> iter = fMap.keySet().iterator(); iter.hasNext();) {
			int id = iter.next();
			PlayerBrief brief = allPBriefById.get(id);
			if (brief != null)
				sdList.add(brief.makeSubData());
		}
		resp.put("blacklist",sdList);
		resp.send(session);
	}
	
	/**
	 * add black list
	 */
	@OP(code = 3179)
	public void addbackList(CqPacket packet,ClientSession session){
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		PlayerFriends pfriends = friendsMap.get(player.getId());
		Integer targetid = packet.getInt("targetId");
		if(pfriends==null){
			pfriends = new PlayerFriends(player.getId());
			return;
		}
		if(!allPBriefById.containsKey(targetid)){
			resp.send(session);
			return;
		}
		
		// Only a current friend can be blacklisted. The target is then added to the blacklist and
		// removed from friends, which moves it from one list to the other.
		if(!pfriends.getFriends().getFriends().containsKey(targetid)){
			resp.send(session);
			return;
		}
		PlayerBrief playertarget = allPBriefById.get(targetid);
		pfriends.addBackFriend(targetid);
		pfriends.removeFriend(targetid);
		friendsMap.put(player.getId(), pfriends);
		resp.put("id", playertarget.getId());
		resp.put("name", playertarget.getName());
		resp.put("headIcon",0 );
		resp.put("level", playertarget.getLevel());
		resp.put("job",playertarget.getJob());
		resp.put("power",playertarget.getPower());
		resp.send(session);
	}
	
	@OP(code = 3180)
	public void removeBackFriend(CqPacket packet,ClientSession session){
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		PlayerFriends pfriends = friendsMap.get(player.getId());
		if(pfriends==null){
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// The reply echoes the id whether or not it was on the blacklist.
		int id = packet.getInt("targetId");
		pfriends.removeBackFriend(id);
		friendsMap.put(player.getId(), pfriends);
		resp.put("id", id );
		resp.send(session);
	}
	
	
	@OP(code = 3186)
	public void chenckOtherPlayer(CqPacket packet,ClientSession session){
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		int id = packet.getInt("PlayerId");
		//find id
		PlayerService playerservice = ServiceContainer.getDefault().get(PlayerService.class);
		Player otherplayer = playerservice.findPlayer(id);
		otherplayer.refreshProperties(false);
		otherplayer.otherPlayer(resp);
		resp.setData(otherplayer.equipmentBody.makeSubData());
		resp.send(session);
	}
	
	@OP(code = 3182)
	public void oneKeyaddNearbyPaler(CqPacket packet,ClientSession session){
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		
		PlayerFriends pfriends = friendsMap.get(player.getId());
		if(pfriends== null){
			pfriends = new PlayerFriends(player.getId());
		}
		
		String str = packet.getString("pIds");
		int[] id = StringUtil.stringToIntArray(str,'#');
		List<SubData> list = new ArrayList<SubData>();
		
		for(int playerid : id){
			PlayerBrief brief = allPBriefById.get(playerid);
			// Unknown ids and the player's own id are skipped, and so are blacklisted ids in the
			// next check.
			if(brief==null || playerid==player.getId())
				continue;
			if(pfriends.getFriendBacks().getFriends().containsKey(playerid))
				continue;
			if(!pfriends.getFriends().getFriends().containsKey(playerid)){
				// When the list is full, new ids are skipped, but ids that are already friends
				// still fall through and are listed.
				if(pfriends.isFull())
					continue;
				pfriends.addFriend(playerid);
			}
			// The reply lists both newly added friends and those that were already friends.
			list.add(brief.makeSubData());
		}
		friendsMap.put(player.getId(), pfriends);
		
		resp.put("friends", list);
		resp.send(session);
	}
	
	
	public boolean isContainsPlayer(int id){
		return allPBriefById.contains(id);
	}


	
	  // 订阅关注的事件类型
	  @Override
	  public int[] getEventTypes() {
		 // Event types this listener receives; handleEvent acts on 202, 501 and 604 and ignores
		 // 201.
		 return new int[]{202,
				 		  604,
				 		  201,
				 		  501
		 };
	  }

	  // 事件处理方法
	  @Override
	  public void handleEvent(Event event) {
	    // Every handled event is expected to carry a Player as its source.
	    Player player = (Player) event.source;
	    if(player != null){
	    	switch(event.type){
	    		case 202:
	    			// Type 202 refreshes the player's stored brief and then reloads their friend
	    			// record from dao, replacing any entry held in memory.
	    			saveBeanData(player);
	    			loadPlayerFriends(player.getId());
	    			break;
    			case 501:
    				saveBeanData(player);
	    			break;
	    		// Type 604 saves the brief, writes the friend record if it changed, and then
	    		// evicts it. Later handlers for that player see no record until it is loaded
	    		// again.
	    		case 604:
    				saveBeanData(player);
    				if(friendsMap.containsKey(player.getId())){
    					PlayerFriends pf = friendsMap.get(player.getId());
    					if(pf.isChange())
    						dao.saveOrUpdate(pf);
    					friendsMap.remove(player.getId());
	    			}
	    			break;
	    	}
	    }
	  }



	@Override
	public void reload() throws Exception {
		
	}



	@Override
	public boolean update() {
		// Writes every changed record and clears its flag so the next pass skips it. It returns
		// true whenever any record is held, even if none needed writing.
		if(friendsMap.size()>0){
			for(PlayerFriends pf:friendsMap.values()){
				if(pf.isChange()){
					dao.saveOrUpdate(pf);
					pf.setChange(false);
				}
			}
			return true;
		}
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
	
	/**
	 * Stores the given brief under the given id rather than the brief's own id, and updates both
	 * in-memory maps.
	 */
	public void saveBeanData(int id,PlayerBrief bean){
		String pojo = JsonUtil.getJsonStringFromJavaPOJO(bean);
		jdao.setStringDataEx(categoryName,String.valueOf(id), pojo,-1);
		updateBriefData(bean);
	}
	
	public void saveBeanData(Player player){
		// Builds a brief from the live player, writes it under the player's id, and refreshes the
		// directory maps.
		String pojo = JsonUtil.getJsonStringFromJavaPOJO(new PlayerBrief(player));
		jdao.setStringDataEx(categoryName,String.valueOf(player.getId()), pojo,-1);
		updateBriefData(new PlayerBrief(player));
	}
	
	/**
	 * Reads the brief from the store rather than from memory; returns null when no entry exists
	 * for the id.
	 */
	public PlayerBrief getFriendById(int id){
		
		JSON  readJSON = null;
		readJSON = jdao.getJSONObjectData(categoryName,String.valueOf(id));
		if(readJSON==null)
			return null;
		PlayerBrief bean = (PlayerBrief) JsonUtil.getObjectFromJson(readJSON.toString(), PlayerBrief.class);
		return bean;
	}
	
	public void loadPlayerFriends(int id){
		PlayerFriends pf = dao.getFriendshipById(id);
		// When dao returns null, any record already in friendsMap stays as it is.
		if(pf!=null)
			this.friendsMap.put(id, pf);
	}
	
	public void load(){
		// Reads every stored brief in the category into both directory maps; startup() calls this
		// once.
		List<String> list = jdao.getAllCategoryStringData(categoryName);
		for(String info:list){
			PlayerBrief bean = (PlayerBrief) JsonUtil.getObjectFromJson(info, PlayerBrief.class);
			updateBriefData(bean);
		}
	}
	
	
	public void updateBriefData(PlayerBrief bean){
		// Two players with the same name share one slot here, so the later brief wins, while both
		// stay in the id map.
		allPlayerBrief.put(bean.getName(), bean);
		allPBriefById.put(bean.getId(), bean);
	}
	public void removeBriefData(PlayerBrief bean){
		allPlayerBrief.remove(bean.getName());
		allPBriefById.remove(bean.getId());
	}
	/**
	 * 模糊搜索
	 * @param name
	 * @return
	 */
	public ArrayList<SubData> searchByName(String name){
		long startTime = System.currentTimeMillis();
		ArrayList<SubData> beanList = new ArrayList<SubData>();
		for(Iterator<String> iter = allPlayerBrief.keySet().iterator();iter.hasNext();){
			String pname = iter.next();
			if(pname.contains(name)){
				PlayerBrief bean = allPlayerBrief.get(pname);
				beanList.add(bean.makeSubData());
			}
		}
		// Logs the search time in milliseconds.
		SLog.info(Long.valueOf(System.currentTimeMillis()-startTime));
		return beanList;
	}
	
	/**
	 * Uses the same substring match as searchByName, but pairs this server's id with each matching
	 * name for GM use.
	 */
	public ArrayList<PlayerSkipInstance> gmSearchByName(String name){
		ArrayList<PlayerSkipInstance> beanList = new ArrayList<PlayerSkipInstance>();
		for(Iterator<String> iter = allPlayerBrief.keySet().iterator();iter.hasNext();){
			String pname = iter.next();
			if(pname.contains(name)){
				PlayerBrief bean = allPlayerBrief.get(pname);
				if(bean!=null)
					beanList.add(new PlayerSkipInstance(String.valueOf(ConfigData.SERVERID), bean.getName()));
			}
		}
		return beanList;
	}
	
	public int getPlayerid(String name)
	{
		// Exact name lookup; returns -1 when the name is not in the directory.
		PlayerBrief  playerBrief = allPlayerBrief.get(name);
		if(playerBrief != null){
			return playerBrief.getId(); 
		}else {
			return -1;
		}
	}
	
	/**
	 * Returns null when there is no record, no friend list or no friends. Otherwise it returns the
	 * map's live key view, which reflects later additions and removals.
	 */
	public Set<Integer> getFriendsIdSet(int pId){
		PlayerFriends pf = friendsMap.get(pId);
		if(pf==null)return null;
		FriendList fList = pf.getFriends();
		if(null == fList) return null;
		ConcurrentHashMap<Integer, Long> fMap = fList.getFriends();
		if(fMap == null || fMap.size() < 1) return null;
		return fMap.keySet();
	}
	
	public ArrayList<SubData> getPrivateTargetsData(TIntArrayList privatetargets,boolean isadd,PlayerFriends pfriends){
		
		ArrayList<SubData> beanList = new ArrayList<SubData>();
		for (int i = 0; i < privatetargets.size(); i++) {
			 // The id is boxed because the friend maps are keyed by Integer.
			 Integer id = privatetargets.get(i);
			 PlayerBrief brief =  allPBriefById.get(id);
			 if(brief!=null){
				 // When isadd is true, a contact that is not yet a friend is added, or left out of
				 // the result if the list is full or the contact is blacklisted. Contacts that are
				 // already friends are always listed.
				 if(isadd)
					 if(!pfriends.getFriends().getFriends().containsKey(id)){
						 if(pfriends.isFull() || pfriends.getFriendBacks().getFriends().containsKey(id))
							 continue;
						 pfriends.addFriend(id);
					 }
				beanList.add(brief.makeSubData());
			 }
		}
		return beanList;
	}
	
	/**
	 * 返回全区服角色map
	 * @return
	 */
	public TIntObjectHashMap<PlayerBrief> getAllPlayer()
	{
		// Returns the live directory map itself, so callers see and affect later changes.
		return this.allPBriefById;
	}
}
