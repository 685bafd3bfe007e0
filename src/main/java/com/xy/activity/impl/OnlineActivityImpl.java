/*
 * Tracks per-player online reward progress under string keys in each player's pool, and keeps
 * reward lists in a map keyed by player level range. Startup loads data, registers for events,
 * runs checkOnlineTime for every online player, announces the activity list change and registers
 * for day changes. On each day change it calls resetRewardUsing and then syncInfo for every online
 * player. A player's level range is stored under "26_" as one int, with the minimum in the high 16
 * bits and the maximum in the low 16 bits. getCurRewardList unpacks that int to find the player's
 * reward lists.
 */
package com.xy.activity.impl;

import com.xy.ObjectAccessor;
import com.xy.activity.AbstractActivityImpl;
import com.xy.cq.CqServer;
import com.xy.service.CqActivityService;
import com.xy.util.HashMapEx;
import com.xy.world.player.Player;

import java.util.List;

import jif.activity.Activity;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.util.DayListener;
import jif.util.Time;

/**
 * 在线奖励活动
 */
public class OnlineActivityImpl extends AbstractActivityImpl implements EventListener, DayListener {
	private Activity activity;
	/**
	 * Keyed by LevelRange value equality; each value is a list of reward lists, and
	 * getCurRewardList picks one by the index stored under "27_".
	 */
	private HashMapEx<LevelRange, List<List<Reward>>> rewards = new HashMapEx<LevelRange, List<List<Reward>>>();

	/**
	 * getCurRewardList looks ranges up with a freshly built instance, so hashCode and equals must
	 * stay consistent and compare only the two bounds.
	 */
	class LevelRange {
		public int minLevel;
		public int maxLevel;

		public LevelRange(int minLevel, int maxLevel) {
			this.minLevel = minLevel;
			this.maxLevel = maxLevel;
		}

		@Override
		public int hashCode() {
			// Shift binds tighter than OR, so this is (minLevel << 16) | maxLevel; for 10..20 that
			// is 655360 | 20 = 655380, the same packing as the "26_" pool value.
			return minLevel << 16 | maxLevel;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal only when both bounds match; null or any other type gives false.
			if (obj != null && obj instanceof LevelRange) {
				return ((LevelRange) obj).minLevel == minLevel && ((LevelRange) obj).maxLevel == maxLevel;
			}
			return false;
		}
	}

	class Reward {
		public int templateId;
		public int type;
		public int id;
		public int value;

		public Reward(int templateId, int type, int id, int value) {
			this.templateId = templateId;
			this.id = id;
			this.type = type;
			this.value = value;
		}
	}

	public OnlineActivityImpl(Activity activity) {
		this.activity = activity;
		setTaskCondition(150010);
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void end() {
	}

	@Override
	public void save() {

	}

	@Override
	public void load() {

	}

	@Override
	public boolean show(Player player) {
		return false;
	}

	@Override
	public void clear() {

	}

	@Override
	public void startup() throws Exception {
		// Data is loaded before the listener is registered and before the initial check, so both
		// see the loaded reward table.
		loadData();
		EventManager.getDefault().registerListener(this);
		check();
		CqActivityService.notifyActivityListChanged();
		Time.addDayListener(this);
	}

	public void check() {
		// Covers only players online at this moment; later logins are not visited here.
		for (Player player : ObjectAccessor.players.values()) {
			checkOnlineTime(player);
		}
	}

	private void loadData() {

	}

	@Override
	public void shutdown() throws Exception {
		// Before the server has started, nothing is unregistered and needRemove stays false.
		if (CqServer.started) {
			EventManager.getDefault().unregisterListener(this);
			CqActivityService.notifyActivityListChanged();
			// needRemoveDayListener reports this flag, which tells the day-listener mechanism to
			// drop this activity.
			needRemove = true;
		}
	}

	@Override
	public int getActivityType() {
		return 2;
	}

	@Override
	public byte[] toClient(Player player) {
		return null;
	}

	@Override
	public byte[] getReward(Player player, String params) {
		return null;
	}

	private void reward(Player player, List<Reward> list) {
		// Reads the pool value under "30_", which getRandomIndex defaults to 0 when absent.
		int index = getRandomIndex(player);
	}

	@Override
	public int[] getEventTypes() {
		// An empty array subscribes to no event types, which matches handleEvent having only a
		// default branch.
		return new int[] {};
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		default:
			break;
		}
	}

	private void checkOnlineTime(Player player) {
		// check passes each map value here, so a null entry is skipped instead of reaching the
		// pool lookup.
		if (player == null) {
			return;
		}
		int startTime = getStartTime(player);
	}

	/**
	 * 返回可用的激活的
	 * 
	 * @param player
	 */
	private List<List<Reward>> resetRewardUsing(Player player) {
		List<List<Reward>> rewardsUsable = findTemplateUsable(player);
		return null;
	}

	private List<List<Reward>> findTemplateUsable(Player player) {
		return null;
	}

	private int getRandomIndex(Player player) {
		return player.getPool().getInt("30_", 0);
	}

	private void randomRewardIndex(Player player, int randomIndex) {
		player.getPool().setInt("30_", randomIndex);
	}

	private int getCurIndex(Player player) {
		return player.getPool().getInt("27_", 0);
	}

	private void setCurIndex(Player player, int idx) {
		player.getPool().setInt("27_", idx);
	}

	/**
	 * 返回玩家当前领取的奖励的等级区间 <br>
	 * 由两个short拼成的int, minLevel|maxLevel
	 * 
	 * @param player
	 * @return
	 */
	private int getRewardLevelUsing(Player player) {
		// Unlike the other getters, this read and getStartTime pass no default value.
		return player.getPool().getInt("26_");
	}

	private void setRewardLevelUsing(Player player, int levelRange) {
		player.getPool().setInt("26_", levelRange);
	}

	/**
	 * 获得玩家最后一次领取奖励的时间
	 * 
	 * @param player
	 * @return 时间戳
	 */
	private int getLastGotTime(Player player) {
		return player.getPool().getInt("28_", 0);
	}

	private void setLastGotTime(Player player) {

	}

	/**
	 * 获得玩家活动的开始时间
	 * 
	 * @param player
	 * @return 时间戳
	 */
	private int getStartTime(Player player) {
		return player.getPool().getInt("29_");
	}

	private void setStartTime(Player player) {

	}

	private List<Reward> getCurRewardList(Player player) {
		// Resolution chain: packed range from "26_", then the matching lists in rewards, then the
		// element at the "27_" index.
		int rewardLevel = getRewardLevelUsing(player);
		List<List<Reward>> list = getCurRewardList(rewardLevel);
		int idx = getCurIndex(player);
		return list.get(idx);
	}

	private List<List<Reward>> getCurRewardList(int rewardLevel) {
		// The arithmetic shift yields the minimum and the mask the maximum; for example, 655380
		// unpacks to 10 and 20.
		int minLevel = rewardLevel >> 16;
		int maxLevel = rewardLevel & 0xFFFF;
		LevelRange lr = new LevelRange(minLevel, maxLevel);
		return rewards.get(lr);
	}

	@Override
	public byte[] syncInfo(Player player) {
		return toClient(player);
	}

	@Override
	public void clearRedis() {

	}

	@Override
	public void dayChanged() {
		// The byte array returned by syncInfo is discarded here.
		for (Player p : ObjectAccessor.players.values()) {
			resetRewardUsing(p);
			syncInfo(p);
		}
	}

	@Override
	public boolean needRemoveDayListener() {
		return needRemove;
	}

	@Override
	public void reload() {
		load();
	}
}
