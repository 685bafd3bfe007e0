/*
 * Exchange activity. On startup it turns every ActivityPriceTemplate into a list of Reward entries
 * keyed by template id, reads per-key totals from ActivityTemplate into rewardLimit, registers for
 * events and day changes, and announces that the activity is open. reward(player, id) grants from
 * one list inside a transaction, stops at the first entry granted, and returns a small map
 * describing that entry. shutdown unregisters the listener and sets needRemove, and clear removes
 * the per-player counters from every stored player's pool.
 */
package com.xy.activity.impl;

import com.xy.ObjectAccessor;
import com.xy.activity.AbstractActivityImpl;
import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.def.ActivityType;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.notice.NoticeManager;
import com.xy.service.CqActivityService;
import com.xy.service.PlayerService;
import com.xy.template.ActivityPriceTemplate;
import com.xy.template.ActivityTemplate;
import com.xy.util.HashMapEx;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jif.activity.Activity;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.service.ServiceContainer;
import jif.util.DayListener;
import jif.util.Time;

public class ExchangeActivityImpl extends AbstractActivityImpl implements EventListener, DayListener {
	private Activity activity;
	/**
	 * Maps a template id to its rewards, in the order coins, items, equipment, then one entry per
	 * job row.
	 */
	public HashMapEx<Integer, List<Reward>> rewards = new HashMapEx<Integer, List<Reward>>();
	/**
	 * Maps the first column of each totalreward row to its second column, and a later row with the
	 * same key overwrites an earlier one.
	 */
	public TIntIntHashMap rewardLimit = new TIntIntHashMap();


	public ExchangeActivityImpl(Activity activity) {
		this.activity = activity;
		super.setTaskCondition(-1);
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void end() {
		// End sends the activity notice with state 0, matching the state 1 sent at startup.
		NoticeManager.getDefault().activityNotice(ActivityType.getType(activity.getId()), 0);
	}

	@Override
	public void save() {
	}

	@Override
	public void load() {
	}

	@Override
	public boolean show(Player player) {
		return activity.isEnabled();
	}

	@Override
	public void clear() {
		PlayerService dps = ServiceContainer.getDefault().get(PlayerService.class);
		// Loads every stored player through the DAO, not only online players, and copies them into
		// a new list before iterating.
		ArrayList<Player> pList = new ArrayList<>(dps.dao.loadPlayersAll());
		Iterator<Player> iter = pList.iterator();
		while (iter.hasNext()) {
			Player p = iter.next();
			p.getPool().remove("WISHING_TREE_COUNT");
			p.getPool().remove("PAY_WELFARE_COUNT_5");
			p.getPool().remove("PAY_WELFARE_COUNT_6");
			p.getPool().remove("PAY_WELFARE_COUNT_7");
		}
	}

	
	@Override
	public void startup() throws Exception {
		// Rewards are loaded before the activity list change is announced and before the open
		// notice is sent.
		loadData();
		EventManager.getDefault().registerListener(this);
		CqActivityService.notifyActivityListChanged();
		Time.addDayListener(this);
		NoticeManager.getDefault().activityNotice(ActivityType.getType(activity.getId()), 1);
	}

	/**
	 * Every Reward built here has templateId -1 and id set to the template id. The value layouts
	 * are: coins give {min, max}; items give {count}; equipment gives {count, prop id, prop
	 * value}. Each job row gives {job, count, prop id, prop value}, with the item id taken from
	 * je[1]. getEquipReward uses this four-value length to tell job rows apart from plain
	 * three-value equipment.
	 */
	private List<Reward> translateToReward(ActivityPriceTemplate template) {
		List<Reward> rewardList = new ArrayList<Reward>();
		int[] coins = template.getCoins();
		if (coins != null && coins.length > 0) {
			rewardList.add(new Reward(-1, template.getId(), coins[0], -1, coins[1], coins[2]));
		}
		int[] items = template.getItems();
		if (items != null && items.length > 0) {
			rewardList.add(new Reward(-1, template.getId(), RewardType.ITEM.getValue(), items[0], items[1]));
		}
		int[] equips = template.getEquips();
		if (equips != null && equips.length > 0) {
			rewardList.add(new Reward(-1, template.getId(), RewardType.EQUIP.getValue(), equips[0], equips[1], equips[2],
					equips[3]));
		}
		int[][] jobsEquips = template.getJobsEquips();
		if (jobsEquips != null && jobsEquips.length > 0) {
			int len = jobsEquips.length;
			for (int i = 0; i < len; i++) {
				int[] je = jobsEquips[i];
				rewardList.add(new Reward(-1, template.getId(), RewardType.EQUIP.getValue(), je[1], je[0], je[2], je[3],
						je[4]));
			}
		}
		return rewardList;
	}

	private void loadData() {
		// Only rewards is cleared here, so keys in rewardLimit survive a repeated load.
		rewards.clear();
		// load price
		TIntObjectHashMap<ActivityPriceTemplate> map = (TIntObjectHashMap<ActivityPriceTemplate>) DataService.instance
				.getTemplateAll(ActivityPriceTemplate.class);
		// forEachValue keeps going while the lambda returns true, so returning true visits every
		// template.
		map.forEachValue(template -> {
			List<Reward> rewardList = translateToReward(template);
			rewards.put(template.getId(), rewardList);
			return true;
		});

		// load rule
		TIntObjectHashMap<ActivityTemplate> at = (TIntObjectHashMap<ActivityTemplate>) DataService.instance
				.getTemplateAll(ActivityTemplate.class);
		at.forEachValue(activityTemplate -> {
			int[][] tr = activityTemplate.getTotalreward();
			if (tr != null && tr.length > 0) {
				int len = tr.length;
				for (int i = 0; i < len; i++) {
					rewardLimit.put(tr[i][0], tr[i][1]);
				}
			}
			return true;
		});
	}

	@Override
	public void shutdown() throws Exception {
		// Teardown happens only once the server has started; otherwise the listener, the activity
		// list and needRemove are left as they are.
		if (CqServer.started) {
			EventManager.getDefault().unregisterListener(this);
			CqActivityService.notifyActivityListChanged();
			needRemove = true;
		}
	}

	@Override
	public int getActivityType() {
		return ACTIVITY_TYPE_EXCHANGE;
	}

	@Override
	public byte[] toClient(Player player) {
		return null;
	}

	@Override
	public byte[] getReward(Player player, String params) {
		return null;
	}

	/**
	 * An unknown id yields a null list, and the private overload then throws when it calls
	 * iterator, before its try block.
	 */
	public Map<String, Object> reward(Player player, int rewardId) {
		List<Reward> reward = rewards.get(rewardId);
		return reward(player, reward);
	}

	/**
	 * Walks the list and stops at the first entry that grants. Item entries and currency or exp
	 * entries always end the loop. Equipment ends it only when getEquipReward returns a map, so
	 * job rows for other jobs are passed over. For example, a template with coins and then items
	 * grants only the coins. The result holds rtype, c for the count and, for items and equipment,
	 * n for the name. It is null when nothing was granted or after a rollback.
	 */
	private Map<String, Object> reward(Player player, List<Reward> list) {
		Iterator<Reward> iter = list.iterator();
		PlayerTransaction tx = player.newTransaction("activity_exchange_reward");
		Map<String, Object> sd = null;
		int value = 0;
		try {
			while (iter.hasNext()) {
				Reward reward = iter.next();
				if (reward.type == RewardType.ITEM.getValue()) {
					GameItem item = ItemUtil.createGameItem(reward.itemId);
					player.getBag().addGameItem(item, reward.value[0], tx, true);
					sd = new HashMap<String, Object>();
					sd.put("rtype", reward.type);
					sd.put("n", item.getName());
					sd.put("c", reward.value[0]);
					break;
				} else if (reward.type == RewardType.EQUIP.getValue()) {
					sd = getEquipReward(reward, player, tx);
					if (sd != null) {
						sd.put("rtype", reward.type);
						break;
					}
				} else {
					Random rand = new Random();
					// nextInt excludes its bound, so min 10 and max 20 give 10 to 19. When max
					// equals min, min is granted. When max is below min, nextInt throws, the
					// transaction rolls back and null is returned.
					value = reward.value[0] + (reward.value[1] != reward.value[0]
							? rand.nextInt(reward.value[1] - reward.value[0]) : 0);
					// The EXP type goes to experience, and every other type that is neither item
					// nor equipment is treated as a token currency.
					if (reward.type == RewardType.EXP.getValue()) {
						player.addExp(value, tx, true);
					} else {
						player.addTokenCurrency(RewardType.getType(reward.type), value, tx, true);
					}

					sd = new HashMap<String, Object>();
					sd.put("rtype", reward.type);
					sd.put("c", value);
					break;
				}
			}
			// Commits even when no entry granted anything, in which case the method returns null.
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
		return sd;
	}

	/**
	 * The value length picks the layout: three values mean plain equipment {count, prop id, prop
	 * value}, otherwise the layout is {job, count, prop id, prop value}. A prop id above zero is
	 * applied with propUpdate before the item is added. Returns null when the row's job differs
	 * from the player's job, so the caller moves on to the next entry.
	 */
	public Map<String, Object> getEquipReward(Reward reward, Player player, PlayerTransaction tx) {
		GameEquip equip = (GameEquip) ItemUtil.createGameItem(reward.itemId);
		if (equip == null) {
			return null;
		}
		Map<String, Object> sd = null;
		int[] value = reward.value;
		if (value.length == 3) {
			if (reward.value[1] > 0) {
				equip.propUpdate(reward.value[1], reward.value[2]);
			}
			player.getBag().addGameItem(equip, reward.value[0], tx, true);
			sd = new HashMap<String, Object>();
			sd.put("n", equip.getName());
			sd.put("c", reward.value[0]);
		} else {
			// job-specific equipment: value[0] holds the required job
			if (value[0] == player.getJob()) {
				if (reward.value[2] > 0) {
					equip.propUpdate(reward.value[2], reward.value[3]);
				}
				player.getBag().addGameItem(equip, reward.value[1], tx, true);
				sd = new HashMap<String, Object>();
				sd.put("n", equip.getName());
				sd.put("c", reward.value[1]);
			}
		}

		return sd;
	}

	private int getRewardCountUsing(Player player) {
		return player.getPool().getInt("WISHING_TREE_COUNT");
	}

	private void setRewardCountUsing(Player player, int value) {
		player.getPool().setInt("WISHING_TREE_COUNT", value);
	}

	private int getRewardGotCount(Player player) {
		return player.getPool().getInt("WISHING_TREE_COUNT", 0);
	}

	/**
	 * Increments the same WISHING_TREE_COUNT key that getRewardCountUsing reads and clear removes;
	 * for example, 2 becomes 3.
	 */
	private void setRewardGotCount(Player player) {
		player.getPool().setInt("WISHING_TREE_COUNT", getRewardGotCount(player) + 1);
	}

	@Override
	public int[] getEventTypes() {
		return new int[] { 603 };
	}

	@Override
	public void handleEvent(Event event) {
		// Every event type, including the subscribed 603, takes the default branch and returns.
		switch (event.type) {
		default:
			return;
		}
	}

	private List<List<Reward>> resetRewardUsing(Player player) {
		return findTemplateUsable(player);
	}

	private List<List<Reward>> findTemplateUsable(Player player) {
		return null;
	}

	private int getRandomIndex(Player player) {
		return player.getPool().getInt("30_", 0);
	}

	private void randomRewardIndex(Player player, int value) {
		player.getPool().setInt("30_", value);
	}

	private int getCurIndex(Player player) {
		return player.getPool().getInt("27_", 0);
	}

	private void setCurIndex(Player player, int index) {
		player.getPool().setInt("27_", index);
	}

	private int getRewardLevelUsing(Player player) {
		return player.getPool().getInt("26_");
	}

	private void setRewardLevelUsing(Player player, int value) {
		player.getPool().setInt("26_", value);
	}

	private int getLastGotTime(Player player) {
		return player.getPool().getInt("28_", 0);
	}

	private void setLastGotTime(Player player) {
	}

	private int getStartTime(Player player) {
		return player.getPool().getInt("29_");
	}

	@Override
	public byte[] syncInfo(Player player) {
		// Delegates to toClient, which returns null in this class.
		return toClient(player);
	}

	@Override
	public void clearRedis() {

	}

	/**
	 * One grantable entry. type is a RewardType value, id the price template id, and itemId the
	 * item or equipment id, or -1 for currency. value holds the numbers whose layout is set by
	 * translateToReward.
	 */
	class Reward {
		public int templateId;
		public int type;
		public int id;
		public int itemId;
		public int[] value;

		public Reward(int templateId, int id, int type, int itemId, int... value) {
			this.templateId = templateId;
			this.id = id;
			this.type = type;
			this.itemId = itemId;
			this.value = value;
		}
	}

	@Override
	public void dayChanged() {
		// Runs the per-player reset and the sync for every player in ObjectAccessor.players.
		for (Player p : ObjectAccessor.players.values()) {
			resetRewardUsing(p);
			syncInfo(p);
		}
	}

	@Override
	public boolean needRemoveDayListener() {
		// Becomes true once shutdown has run after the server started, so that this listener can
		// be dropped from day changes.
		return needRemove;
	}

	@Override
	public void reload() {
		// Delegates to load, which is empty here, so the reward data is filled only by startup.
		load();
	}
}
