/*
 * Routes player chat to world, system, guild, team, private and recruit audiences. handle
 * validates a packet and handleSendChat queues a ChatMessage; the ChatCall thread started in
 * startup drains the queue every 200 ms and sends each message through chatTo as packet 3007.
 * Offline private messages and each sender's recent contacts are cached in maps and written
 * through dao. shutdown stops the loop and saves both maps.
 */
package com.xy.service;

import com.belrivio.StrTool;
import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.chat.ChatChannel;
import com.xy.chat.ChatMessage;
import com.xy.chat.ChatService;
import com.xy.chat.ChatUtils;
import com.xy.chat.SystemMessageManager;
import com.xy.cq.CqServer;
import com.xy.def.GameConstants;
import com.xy.def.ShieldType;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildUtils;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.team.Team;
import com.xy.util.TimeUtil;
import com.xy.world.player.Cheat;
import com.xy.world.player.Player;
import com.xy.world.player.PlayerDao;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntProcedure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jif.chat.ChatAttachment;
import jif.chat.Message;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.jedis.JedisDAOEx;
import jif.net.ClientSession;
import jif.service.ServiceContainer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ChatServiceEx implements ChatService, EventListener {
	
	private LogDecorator log = new LogDecorator(ChatServiceEx.class);
	
	/**
	 * Store for offline private messages and recent-contact lists, keyed by player id plus a
	 * suffix.
	 */
	private JedisDAOEx dao = new JedisDAOEx();

	//待发送的聊天消息
	protected BlockingQueue<ChatMessage> messages = new LinkedBlockingQueue<ChatMessage>();
	//玩家离线私聊消息
	private TIntObjectHashMap<List<ChatMessage>> privateMessages = new TIntObjectHashMap<List<ChatMessage>>();
	//玩家私聊列表
	private TIntObjectHashMap<TIntArrayList> recentContacts = new TIntObjectHashMap<TIntArrayList>();
	
	/**
	 * Created in startup; shutdown clears its runing flag so the loop ends after its current pass.
	 */
	private ChatCall chatCall;

	public ChatServiceEx() {
	}

	@Override
	public void startup() throws Exception {
		EventManager.getDefault().registerListener(this);
		chatCall = new ChatCall(true);
		new Thread(chatCall, "ChatThread").start();
		// Shares this queue with SystemMessageManager, so whatever it adds is sent by ChatCall
		// just like player chat.
		SystemMessageManager.getDefault().setMessages(messages);
	}

	@Override
	public void shutdown() throws Exception {
		if (chatCall != null) {
			chatCall.runing = false;
		}
		// Saves offline messages, then recent contacts, each in its own dao begin/end batch; a
		// failure in the first is caught inside it, so the second still runs.
		saveAllPrivateMessages();
		saveAllRecentContacts();
	}

	/**
	 * Checks run in this order: cheat command, active chat ban, cheat-unlock string, blank
	 * content. Only a message that passes all of them reaches handleSendChat. The text is read
	 * from the packet key 'contend'.
	 */
	public void handle(CqPacket packet, ClientSession session) {
		Player player=(Player)session.getClient();
		String content = packet.getString("contend");
		int channel = packet.getInt("channel");
		Long targetId = packet.getLong("targetId");
		log.info("[chat]pId["+player.getInstanceId()+"]channel["+channel+"]targetId["+targetId+"]content["+content+"]");
		
		if (player.cheatOpen && Cheat.isCheat(content)) {
			Cheat.cheat(player, content);
			return;
		}
		// A ban only drops chat while bantime, in seconds, is still ahead: with bantime 1000, a
		// message at second 999 is dropped and one at second 1000 goes through.
		if(player.getBantchat() == GameConstants.Banchat.banChat.ordinal()){
			if(player.getBantime() > TimeUtil.getCurrentSecond()){
				return;
			}
		}
		// Sending exactly the server's cheat string turns on cheatOpen for this player, and that
		// text is never broadcast.
		if(CqServer.instance.getCheatString().equals(content)){
			player.cheatOpen = true;
			return;
		}
		CqPacket resp = new CqPacket(packet.getCCode());
		//内容不能为空
		if(StrTool.isBlank(content)){
			// Replies on the request's command code with code 244 and queues nothing.
			resp.setCode(244);
			player.send(resp);
			return;
		}
		//发送聊天信息
		handleSendChat(packet, session);
	}
	
	// 发送聊天信息
	private void handleSendChat(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		// A session without a player ends silently, while a player that is not ready causes an
		// exception thrown to the caller.
		if (player == null) {
			return;
		}

		if (!player.isReady()) {
			throw new IllegalArgumentException("pid=" + player.getInstanceId()
					+ "," + player.getName() + " is not ready");
		}

		int channel =packet.getInt("channel");
		if (ChatChannel.getType(channel) == ChatChannel.CHANNEL_SYSTEM) {
			return;
		}
		int targetId = packet.getInt("targetId");
		String content = packet.getString("contend");
		String attach = packet.getString("attach");

		// The target is looked up only to fill destName, which stays null when the id is not an
		// online player.
		Player target = ObjectAccessor.getPlayer(targetId);
		ChatAttachment[] attachs = null;
		// A non-null attach string becomes a single attachment whose format returns the raw string
		// unchanged.
		if (attach == null) {
			attachs = null;
		} else {
			attachs = new ChatAttachment[] { new ChatAttachment() {
				public String format() {
					return attach;
				}
			} };
		}
		ChatMessage cm = new ChatMessage.Builder(channel)
				.sourceId(player.getId())
				.sourceName(player.getName())
				.destId(targetId)
				.destName(target==null ? null : target.getName())
				.message(new Message(content, attachs)).build();

		// Delivery happens later on the chat thread, so the sender's echo and the recipients'
		// copies arrive after handle returns.
		addChatMessage(cm);
		log.info("srcId[{}]channel[{}]destId[{}]content[{}]", "handleSendChat",
				player, cm.sourceId, cm.channel, cm.destId, cm.message.getMessage());
	}

	public void sendChatMessage(ChatMessage cm) {
		chatTo(cm);
	}

	/**
	 * 发送聊天频道
	 * 
	 * @param message
	 */
	public void chatTo(ChatMessage message) {
		// Maps the numeric channel to ChatChannel and dispatches on it; any type without a case is
		// dropped.
		int cctype = message.channel;
		ChatChannel channel = ChatChannel.getType(cctype);
		switch (channel) {
		case CHANNEL_WORLD:
			this.chatToWorld(message);
			break;
		case CHANNEL_SYSTEM:
			this.chatToSystem(message);
			break;
		case CHANNEL_GUILD:
			this.chatToGuild(message);
			break;
		case CHANNEL_TEAM:
			this.chatToTeam(message);
			break;
		case CHANNEL_PRIVATE:
			this.chatToPrivate(message);
			break;
		case CHANNEL_RECRUIT:
			this.chatToRecruit(message);
			break;
		default:
			break;
		}
	}

	/**
	 * 私聊
	 * 
	 * @param message
	 */
	public void chatToPrivate(ChatMessage message) {
		// The online lookup runs first; if it fails, PlayerService.findPlayer loads the target and
		// online becomes false, which later decides between a direct send and offline storage.
		Player tarPlayer = ObjectAccessor.getPlayer(message.destId);
		Player srcPlayer = ObjectAccessor.getPlayer(message.sourceId);
		boolean online = true;
		if (tarPlayer == null) {
			online = false;
			PlayerService ps = ServiceContainer.getDefault().get(PlayerService.class);
			tarPlayer = ps.findPlayer(message.destId);
		}
		
		// No such player: the sender, if online, gets the player_0001 notice.
		if (tarPlayer == null) {
			if(srcPlayer != null){
				srcPlayer.sendFlyMsg(0, D._T(D.player_0001));
			}
			return;
		}
		// When STRANGER_CHAT is not on, only the target's friends get through; an offline target's
		// friends are loaded first so the set is filled.
		if(!tarPlayer.getGameSetting().on(ShieldType.STRANGER_CHAT)){
			// 判断玩家是否屏蔽陌生人私聊
			RelationService rs = ServiceContainer.getDefault().get(RelationService.class);
			if (!online) {
				rs.loadPlayerFriends(tarPlayer.getId());
			}
			Set<Integer> friends = rs.getFriendsIdSet(tarPlayer.getId());
			// A null friend set counts as not being a friend, and the sender gets the chat_014
			// notice.
			if (friends == null || !friends.contains(message.sourceId)) {
				if(srcPlayer != null){
					srcPlayer.sendFlyMsg(0, D._T(D.chat_014));
				}
				return;
			}
		}
		CqPacket resp = new CqPacket((short) 3007);
		resp.setData(message.makeSubData());
		if(srcPlayer != null){
			srcPlayer.send(resp);
		}
		
		if (online) {
			tarPlayer.send(resp);
		} else {
			outlineMsgRecord(message);
		}
		// Only the sender's contact list changes, with the target moved to the front.
		addRecentContacts(message.sourceId, message.destId, true);
	}

	/**
	 * 世界聊天
	 * 
	 * @param message
	 */
	public void chatToWorld(ChatMessage message) {
		CqPacket resp = new CqPacket((short) 3007);
		resp.setData(message.makeSubData());
		// Iterates a copy of the online players, so changes to ObjectAccessor.players during
		// sending do not affect this loop.
		ArrayList<Player> list = new ArrayList<>(ObjectAccessor.players.values());
		Iterator<Player> iter = list.iterator();
		while(iter.hasNext()){
			Player tarPlayer = iter.next();
			tarPlayer.send(resp);
		}
	}

	
	public void chatToSystem(ChatMessage message) {
		CqPacket resp = new CqPacket((short) 3007);
		resp.setData(message.makeSubData());
		// A destId above 0 goes to that one player and is dropped if they are offline; 0 or below
		// goes to everyone online.
		if ( message.destId > 0 ) {
			Player target = ObjectAccessor.getPlayer(message.destId);
			if (target != null) {
				target.send(resp);
			}
		} else {
			ArrayList<Player> list = new ArrayList<>(ObjectAccessor.players.values());
			Iterator<Player> iter = list.iterator();
			while(iter.hasNext()){
				Player tarPlayer = iter.next();
				tarPlayer.send(resp);
			}
		}
	}

	/**
	 * 公会聊天
	 * @param message
	 */
	public void chatToGuild(ChatMessage message) {
		CqPacket resp = new CqPacket((short) 3007);
		resp.setData(message.makeSubData());
		Player srcPlayer = ObjectAccessor.getPlayer(message.sourceId);
		// An offline sender ends the send; otherwise the sender gets their own copy first.
		if (srcPlayer == null) {
			return;
		}
		srcPlayer.send(resp);
		int gId = srcPlayer.getGuildId();
		// Members come from GuildUtils by guild id; a null or empty list leaves the sender as the
		// only receiver.
		List<GuildMembers> list = GuildUtils.binarySearchMembersByGuildId(gId);
		if (list == null || list.size() < 1) {
			return;
		}
		Iterator<GuildMembers> iter = list.iterator();
		while(iter.hasNext()){
			GuildMembers gm = iter.next();
			Player tarPlayer = ObjectAccessor.getPlayer(gm.getPlayerId());
			if (tarPlayer != null && tarPlayer != srcPlayer) {
				tarPlayer.send(resp);
			}
		}
	}

	/**
	 * 队伍聊天
	 * @param message
	 */
	public void chatToTeam(ChatMessage message) {
		CqPacket resp = new CqPacket((short) 3007);
		resp.setData(message.makeSubData());
		Player srcPlayer = ObjectAccessor.getPlayer(message.sourceId);
		if (srcPlayer == null) {
			return;
		}
		srcPlayer.send(resp);
		// If no team matches the sender's team id, only the sender sees the message.
		Team team = TeamService.teamsMap.get(srcPlayer.getTeamId());
		if ( team == null ) {
			return;
		}
		int[] pIds = team.getMember().keys();
		for(int pId : pIds){
			Player tarPlayer = ObjectAccessor.getPlayer(pId);
			if (tarPlayer != null && tarPlayer != srcPlayer) {
				tarPlayer.send(resp);
			}
		}
	}

	/**
	 * 招募聊天
	 * @param message
	 */
	public void chatToRecruit(ChatMessage message) {
		CqPacket resp = new CqPacket((short) 3007);
		resp.setData(message.makeSubData());
		ArrayList<Player> list = new ArrayList<>(ObjectAccessor.players.values());
		Iterator<Player> iter = list.iterator();
		while(iter.hasNext()){
			Player tarPlayer = iter.next();
			resp.setData(message.makeSubData());
			tarPlayer.send(resp);
		}
	}

	private void loadPrivateMessages(int playerId) {
		// A null read leaves any cached list in place; otherwise the cache is replaced by a new
		// list that holds only entries addressed to this player.
		JSONArray datas = dao.getJSONArrayData(null, playerId
				+ "_" + "PrivateMessages");
		if (datas == null) {
			return;
		}
		List<ChatMessage> msgList = new ArrayList<>();
		privateMessages.put(playerId, msgList);
		int size = datas.size();
		for (int i = 0; i < size; i++) {
			JSONObject obj = (JSONObject) datas.get(i);
			ChatMessage cm = ChatMessage.toBean(obj);
			if (cm != null && cm.destId == playerId) {
				msgList.add(cm);
			}
		}
	}
	
	/**
	 * Writes each key of privateMessages inside one dao begin/end; exceptions are printed and
	 * swallowed.
	 */
	private void saveAllPrivateMessages() {
		try {
			dao.begin();
			privateMessages.forEachKey(new TIntProcedure() {
				@Override
				public boolean execute(int tempSourceId) {
					savePrivateMessages(tempSourceId);
					return true;
				}
			});
			dao.end();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveAllRecentContacts() {
		try {
			dao.begin();
			recentContacts.forEachKey(new TIntProcedure() {
				
				@Override
				public boolean execute(int tempSourceId) {
					saveRecentContacts(tempSourceId);
					return true;
				}
			});
			dao.end();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every Player through PlayerDao, deletes the stored key built from each one's instance
	 * id, then empties the cache.
	 */
	public void clearAllPrivateMsg() {
		PlayerDao playerDAO = new PlayerDao();
		List<Player> list = playerDAO.query(Player.class, "from Player");
		for (Player player : list) {
			dao.delete(null, player.getInstanceId() + "_"
					+ "PrivateMessages");
		}
		privateMessages.clear();
	}

	// 根据ID清除自己的私信
	public void clearPrivateMsgById(int playerId) {
		dao.delete(null, playerId + "_" + "PrivateMessages");
		privateMessages.remove(playerId);
	}

	public TIntArrayList getRecentContacts(int sourceId) {
		return recentContacts.get(sourceId);
	}

	
	private void savePrivateMessages(int playerId) {
		JSONArray json = new JSONArray();
		List<ChatMessage> msgList = privateMessages.get(playerId);
		// A missing or empty list writes nothing and leaves whatever is stored untouched.
		if (msgList == null || msgList.size() < 1) {
			return;
		}
		for (ChatMessage cm : msgList) {
			json.add(cm.toJson());
		}
		dao.setJSONData(null, playerId + "_" + "PrivateMessages", json);
	}

	private void saveRecentContacts(int playerId) {
		TIntArrayList idList = recentContacts.get(playerId);
		if (idList == null || idList.size() < 1) {
			return;
		}

		JSONArray json = new JSONArray();
		idList.forEach(new TIntProcedure() {
			@Override
			public boolean execute(int contactId) {
				json.add(contactId);
				return true;
			}
		});
		dao.setJSONData(null, playerId + "_" + "RecentContacts", json);
	}

	// 移除玩家的最近联系人记录
	private void removeRecentContacts(int sourceId) {
		if (recentContacts.contains(sourceId)) {
			recentContacts.remove(sourceId);
		}
		dao.delete(null, sourceId + "_" + "RecentContacts");
	}

	// 玩家登陆后把联系人加载到recentContacts这个Map上
	private void loadRecentContacts(int playerId) {
		JSONArray json = dao.getJSONArrayData(null, playerId + "_"
				+ "RecentContacts");
		if (json == null) {
			return;
		}
		// Stored ids are merged after any ids already cached, and duplicates are skipped.
		TIntArrayList idList = recentContacts.get(playerId);
		if (idList == null) {
			idList = new TIntArrayList();
		}
		recentContacts.put(playerId, idList);
		int size = json.size();
		for (int i = 0; i < size; i++) {
			int id = json.getInt(i);
			if (!idList.contains(id)) {
				idList.add(id);
			}
		}
	}

	// 添加最近联系人
	private void addRecentContacts(int sourceId, int targetId, boolean setFirst) {
		TIntArrayList targets = recentContacts.get(sourceId);
		if (targets == null) {
			targets = new TIntArrayList();
			recentContacts.put(sourceId, targets);
		}
		// Example: [5, 9, 3] with target 9 becomes [9, 5, 3].
		if (setFirst) { // 将好友id放到第一位
			if (targets.contains(targetId)) {
				targets.remove(targetId);
			}
			targets.insert(0, targetId);
		} else { // 将好友添加到末尾
			if (!targets.contains(targetId)) {
				targets.add(targetId);
			}
		}
		// Cuts the tail past RECENT_CONTACTS_LIMIT: a list one longer than the limit loses its
		// last entry.
		if (targets.size() > ChatUtils.RECENT_CONTACTS_LIMIT) { // 只保存最近的联系人
			targets.remove(ChatUtils.RECENT_CONTACTS_LIMIT, targets.size() - ChatUtils.RECENT_CONTACTS_LIMIT);
		}
		// Every change is written to the store at once.
		saveRecentContacts(sourceId);
	}

	// 离线聊天
	private void outlineMsgRecord(ChatMessage cm) {
		List<ChatMessage> playerChats = privateMessages.get(cm.destId);
		if (playerChats == null) {
			playerChats = new ArrayList<>();
			privateMessages.put(cm.destId, playerChats);
		}
		// The newest message goes to index 0, messages past PRIVATE_MESSAGE_LIMIT are cut from the
		// oldest end, and the list is saved straight away.
		playerChats.add(0, cm);
		if (playerChats.size() > ChatUtils.PRIVATE_MESSAGE_LIMIT) {
			playerChats.subList(ChatUtils.PRIVATE_MESSAGE_LIMIT, playerChats.size()).clear();
		}
		savePrivateMessages(cm.destId);
	}

	// ===================================================================

	/**
	 * 系统及时聊天 投放消息
	 * 
	 * @param cm
	 */
	public void addChatMessage(ChatMessage cm) {
		// add never blocks; the queue was created without a capacity, so it holds up to
		// Integer.MAX_VALUE messages until ChatCall picks them up.
		messages.add(cm);
	}

	class ChatCall implements Runnable {

		/**
		 * Volatile, so the false written by shutdown is seen by the chat thread.
		 */
		public volatile boolean runing = false;

		public ChatCall(boolean run) {
			runing = run;
		}

		public void run() {
			// Drains the whole queue, then sleeps 200 ms. On an exception the error is logged and
			// the loop goes on without sleeping, leaving unsent messages for the next pass.
			while (runing) {
				try {
					ChatMessage message;
					while ((message = messages.poll()) != null) {
						sendChatMessage(message);
					}
					Thread.sleep(200L); // 设置0.2秒的缓冲
				} catch (Exception e) {
					log.error(e.toString(), e);
				}
			}
		}

	}
	
	@Override
	public void broadcast() {
	
	}

	// 事件：登录、下线、删除角色
	int[] EVENTS = { 202,
			604,
			936
			};

	@Override
	public int[] getEventTypes() {
		return EVENTS;
	}

	@Override
	public void handleEvent(Event event) {
		// Event 202 loads stored chat data. 604 drops only the cached contacts, which were already
		// saved on each change. 936 erases messages and contacts from both memory and the store.
		Player player = (Player) event.source;
		if (player != null) {
			switch (event.type) {
			case 202:
				handleLoginEvent(player);
				break;
			case 604:
				if (recentContacts.containsKey(player.getId()))
					recentContacts.remove(player.getId());
				break;
			case 936:
				clearPrivateMsgById(player.getId());
				removeRecentContacts(player.getId());
				break;
			default:
				break;
			}
		}
	}

	public void handleLoginEvent(Player player) {
		// Both loads run first; cached messages are then sent newest first as packet 3007 and
		// erased from both cache and store.
		loadPrivateMessages(player.getId());
		loadRecentContacts(player.getId());
		List<ChatMessage> megList = privateMessages.get(player.getId());
		if (megList != null) {
			for (ChatMessage cm : megList) {
				CqPacket resp = new CqPacket((short) 3007);
				resp.setData(cm.makeSubData());
				player.send(resp);
			}
			clearPrivateMsgById(player.getId());
		}
	}
}
