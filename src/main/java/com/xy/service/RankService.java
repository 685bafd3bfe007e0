/*
 * Keeps level, power and prestige leaderboards in sorted sets in the store and serves the level
 * and power lists to clients. Player events rewrite a player's scores, and the client handlers
 * re-read the top entries into static cached lists at most every ten minutes, unless the asking
 * player's rank is below 100. Prestige works per day: at load and on each day change the previous
 * top players lose their title, the list is re-read, and the first five get the buffs and title of
 * the nobility rank template for their place. All cached lists are static and shared.
 */
package com.xy.service;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.guild.Guild;
import com.xy.guild.GuildUtils;
import com.xy.item.ItemUtil;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.rank.LevelRank;
import com.xy.rank.PowerRank;
import com.xy.rank.PrestigeRank;
import com.xy.rank.Rank;
import com.xy.rank.RankUtil;
import com.xy.template.BuffTemplate;
import com.xy.template.NobilityrankTemplate;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jif.data.Reloadable;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.jedis.JedisDAOEx;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.updater.Updatable;
import jif.util.DayListener;
import jif.util.Time;

import redis.clients.jedis.Tuple;

@OPHandler
public class RankService implements Service, EventListener, Reloadable, Updatable, DayListener {
	private static final LogDecorator log = new LogDecorator(RankService.class);
	public static JedisDAOEx jdao = new JedisDAOEx();

	/**
	 * Last refresh time in ms: index 0 is for the level list, index 1 for the power list.
	 */
	private long[] timer = new long[2];
	/**
	 * Filled by preRankRewardUpdate; its order gives the 1-based place used for titles and
	 * rewards.
	 */
	public static ArrayList<PrestigeRank> dayPreRank = new ArrayList<PrestigeRank>();
	public static ArrayList<LevelRank> timerLevRank = new ArrayList<LevelRank>();
	public static ArrayList<PowerRank> timerPowerRank = new ArrayList<PowerRank>();

	public static NobilityrankTemplate template;

	@Override
	public void startup() throws Exception {
		EventManager.getDefault().registerListener(this);
		jdao.setNeedThrowException(true);
		Time.addDayListener(this);
		load();
	}

	// 获得的等级排行
	@OP(code = 3170)
	public void getLevelRank(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// The player's own level score is written first, so the rank read next reflects the
		// current level.
		levelupEvent(player);
		int r = jdao.zGetRank("rank", "level", RankUtil.getKey(player));
		long now = System.currentTimeMillis();
		/** 设置时间间隔，每10分钟更新一次 **/
		if (now - timer[0] > 600000L || r < 100) {
			Set<Tuple> set = jdao.zGetRange("rank", "level", 0, 100);
			RankUtil.getTimerLevRank(set, timerLevRank);
			timer[0] = now;
		}
		CqPacket resp = new CqPacket(packet.getCCode());
		ArrayList<SubData> sdList = rankToClient(player, timerLevRank);
		resp.put("levelRank", sdList);
		resp.put("myLevel", player.getLevel());
		player.send(resp);
		log.infoPlayer("myLev[{}]myRank[{}]", "levelRank", player, player.getLevel(), r);
	}

	// 获得总战力的排行
	@OP(code = 3172)
	public void getAllRoleRank(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// As in getLevelRank, the player's power score is rewritten before the rank is read.
		battelValueEvent(player);
		int r = jdao.zGetRank("rank", "power", RankUtil.getKey(player));
		ArrayList<SubData> sdList = new ArrayList<SubData>();
		long now = System.currentTimeMillis();
		/** 设置时间间隔，每10分钟更新一次 **/
		if (now - timer[1] > 600000L || r < 100) {
			Set<Tuple> set = jdao.zGetRange("rank", "power", 0, 100);
			RankUtil.getTimerPowerRank(set, timerPowerRank);
			timer[1] = now;
		}
		sdList = rankToClient(player, timerPowerRank);
		CqPacket resp = new CqPacket(packet.getCCode());
		int bv = ItemUtil.getBattleValue(player);
		resp.put("powerRank", sdList);
		resp.put("myPower", bv);
		player.send(resp);
		log.infoPlayer("myPower[{}]myRank[{}]", "powerRank", player, bv, r);
	}

	// 获得当日声望排行
	public void getprestigeRank(CqPacket packet, Player player, CqPacket resp) {
		if (player == null) return;
		ArrayList<SubData> sdList = new ArrayList<SubData>();
		int rank = 0;
		int myDayRank = -1;
		for (PrestigeRank pr : dayPreRank) {
			SubData sd = pr.makeSubData();
			sd.put("rank", ++rank);
			sdList.add(sd);
			if (pr.getId() == player.getId()) {
				myDayRank = rank;
			}
		}
		int myPre = player.getTokenCurrency(RewardType.PRESTIGE);
		resp.put("myPrestige", myPre);
		resp.put("preRank", sdList);
		int r = jdao.zGetRank("rank", "prestige", RankUtil.getKey(player));
		log.infoPlayer("myPrestige[{}]myDayRank[{}]realRank[{}]", "prestigeRank", player, myPre, myDayRank, r);
	}

	@Override
	public boolean needRemoveDayListener() {
		return false;
	}

	@Override
	public void shutdown() throws Exception {

	}

	@Override
	public void dayChanged() {
		preRankRewardUpdate();
	}

	@Override
	public boolean update() {
		return false;
	}

	/**
	 * 奖励清理
	 */
	public void preRankRewardClear() {
		// Works on the list from the previous update, so it must run before that list is re-read.
		int size = dayPreRank.size();
		for (int i = 0; i < size; i++) {
			PrestigeRank dpr = null;
			dpr = dayPreRank.get(i);
			Player player = ObjectAccessor.getPlayer(dpr.getId());
			if (player != null) {
				player.setPreTitle(0);
			}

		}
	}

	public void clear() {
	}

	/**
	 * 声望排行奖励更新
	 */
	public void preRankRewardUpdate() {
		// Clearing first relies on dayPreRank still holding the old ranking.
		preRankRewardClear();
		Set<Tuple> set = jdao.zGetRange("rank", "prestige", 0, 100);
		RankUtil.getDayPreRank(set, dayPreRank);
		// At most five places are rewarded; with 3 entries only places 1 to 3 are, reading
		// template ids 1 to 3.
		int top = dayPreRank.size() > 5 ? 5 : dayPreRank.size();
		for (int i = 0; i < top; i++) {
			PrestigeRank dpr = dayPreRank.get(i);
			template = (NobilityrankTemplate) DataService.instance.getTemplate(NobilityrankTemplate.class, i + 1);
			int[] prop = template.getProp();
			Player player = ObjectAccessor.getPlayer(dpr.getId());
			// Offline players get no buffs here; preRankReward gives them when event 202 arrives.
			// The list entry's title is set in both cases.
			if (player != null) {
				for (int p : prop) {
					BuffTemplate bt = (BuffTemplate) DataService.instance.getTemplate(BuffTemplate.class, p);
					player.addBuff(bt.getId());
				}
				player.setPreTitle(i + 1);
			}
			dpr.setTitle(i + 1);
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (PrestigeRank dpr : dayPreRank) {
			// Builds id|place pairs joined by semicolons: ids 7 and 9 give ;7|1;9|2, and the
			// leading semicolon is then dropped.
			sb.append(";" + dpr.getId() + "|" + ++i);
		}
		if ((sb.length() > 0)) {
			sb.deleteCharAt(0);
		}
		log.info("[preRankUpdate]gainReward[{}]rank[{}]", sb.toString());
	}

	/**
	 * 声望排行奖励发放
	 */
	public void preRankReward(Player player) {
		// Walks only the first five entries; the player's 1-based place selects the template id,
		// and the loop stops at the first match or after place 5.
		int i = 0;
		for (PrestigeRank dpr : dayPreRank) {
			if (++i <= 5) {
				if (player.getId() == dpr.getId()) {
					template = (NobilityrankTemplate) DataService.instance
							.getTemplate(NobilityrankTemplate.class, i);
					int[] prop = template.getProp();
					StringBuilder sb = new StringBuilder();
					for (int p : prop) {
						BuffTemplate bt = (BuffTemplate) DataService.instance.getTemplate(BuffTemplate.class, p);
						player.addBuff(bt.getId());
						sb.append("|" + bt.getId());
					}
					player.setPreTitle(i);
					if ((sb.length() > 0)) {
						sb.deleteCharAt(0);
					}
					log.infoPlayer("preTitle[{}]gainReward[{}]", "preRankReward", player, player.getPreTitle(), sb.toString());
					break;
				}
			} else {
				break;
			}
		}
	}

	// 服务器加载设置
	@Override
	public void reload() throws Exception {
		// 暂无配置
	}

	/*****************************************************************************************************************************
	 ****************************************************** Event Module Start ********************************************
	 *****************************************************************************************************************************/

	@Override
	public int[] getEventTypes() {
		// Event 604 is subscribed, but handleEvent has no case for it, so it is ignored.
		return new int[]{202, 604, 501, 502, 508};
	}

	@Override
	public void handleEvent(Event event) {
		Player player = (Player) event.source;
		if (player != null) {
			switch (event.type) {
				// Event 202 rewrites all three scores and reapplies the daily prestige reward if
				// the player is in the top five.
				case 202:
					prestigeEvent(player);
					levelupEvent(player);
					battelValueEvent(player);
					preRankReward(player);
					break;
				case 501:
					levelupEvent(player);
					break;
				case 502:
					battelValueEvent(player);
					break;
				case 508:
					prestigeEvent(player);
					break;

			}
		}
	}

	/**
	 * 服务器启动载入
	 */
	public void load() {
		// Fills both cached lists once, so clients see data before the first timed refresh, then
		// applies the daily prestige ranking.
		clear();
		Set<Tuple> set = jdao.zGetRange("rank", "power", 0, 100);
		RankUtil.getTimerPowerRank(set, timerPowerRank);
		set = jdao.zGetRange("rank", "level", 0, 100);
		RankUtil.getTimerLevRank(set, timerLevRank);
		preRankRewardUpdate();
	}

	/**
	 * 增加声望排行
	 */
	public void prestigeEvent(Player player) {
		long now = System.currentTimeMillis() / 1000;
		// The integer part is the prestige, and the epoch seconds divided by 1e10 add a fraction
		// below 1 while the seconds stay under 1e10, so equal prestige is split by write time;
		// 1,500,000,000 s adds 0.15.
		double score = player.getTokenCurrency(RewardType.PRESTIGE) + now / 10000000000.0;
		String key = RankUtil.getKey(player);
		jdao.zAdd("rank", "prestige", key, score);
	}

	/**
	 * 增加等级排行
	 */
	public void levelupEvent(Player player) {
		long now = System.currentTimeMillis() / 1000;
		// Same scheme as prestigeEvent with the level as the integer part: level 40 written at
		// 1,500,000,000 s scores 40.15.
		double score = player.getLevel() + now / 10000000000.0;
		String key = RankUtil.getKey(player);
		jdao.zAdd("rank", "level", key, score);
	}

	/**
	 * 增加最高总战力排行
	 */
	public void battelValueEvent(Player player) {
		long now = System.currentTimeMillis() / 1000;
		// Same scheme, with the battle value from ItemUtil as the integer part.
		double score = ItemUtil.getBattleValue(player) + now / 10000000000.0;
		String key = RankUtil.getKey(player);
		jdao.zAdd("rank", "power", key, score);
	}

	/**
	 * 数据转移
	 */
	public ArrayList<SubData> rankToClient(Player player, List<? extends Rank> rankList) {
		// Numbers entries from 1 in list order and adds each player's guild name, or null when
		// GuildUtils finds no guild.
		ArrayList<SubData> sdList = new ArrayList<SubData>();
		int rank = 0;
		for (Rank r : rankList) {
			SubData sd = r.makeSubData();
			sd.put("rank", ++rank);
			Guild guild = GuildUtils.getGuildByPlayerId(r.getId());
			sd.put("guild", guild == null ? null : guild.getGuildName());
			sdList.add(sd);
		}
		return sdList;
	}
}
