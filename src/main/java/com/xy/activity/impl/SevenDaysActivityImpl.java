/*
 * Runs a seven-day claim cycle per player, storing all progress in the player's pool: "22_" holds
 * the last claimed day index, "23_" the last claim time, "24_" the reward id, "25_" the current
 * day index and "25_1_" the time of the last daily check. Each day change, and startup itself,
 * runs checkResetReward for every online player. That check either restarts the cycle or moves the
 * player on to the next day. getReward pays the current day's list inside a player transaction and
 * then records the claim. toClient packs the stored state into a byte message for the player.
 */
package com.xy.activity.impl;

import com.xy.ObjectAccessor;
import com.xy.activity.AbstractActivityImpl;
import com.xy.cq.CqServer;
import com.xy.item.PlayerTransaction;
import com.xy.service.CqActivityService;
import com.xy.service.PlayerService;
import com.xy.util.TIntObjectHashMapEx;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntIntHashMap;

import java.util.ArrayList;
import java.util.List;

import jif.activity.Activity;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.io.ByteStream;
import jif.service.ServiceContainer;
import jif.util.DateUtil;
import jif.util.DayListener;
import jif.util.Time;

public class SevenDaysActivityImpl extends AbstractActivityImpl implements EventListener, DayListener {
	private Activity activity;
	/**
	 * Outer key is the reward id from "24_", the outer list is indexed by the day index from
	 * "25_", and each inner list holds the rewards for that day.
	 */
	private TIntObjectHashMapEx<List<List<Reward>>> rewards = new TIntObjectHashMapEx<List<List<Reward>>>();
	// 总结性等级对应的rewards id
	private TIntIntHashMap capitalLevelToRewardIndex = new TIntIntHashMap();

	class Reward {
		public int type;
		public int id;
		public int value;

		public Reward(int type, int id, int value) {
			this.type = type;
			this.id = id;
			this.value = value;
		}
	}

	public SevenDaysActivityImpl(Activity activity) {
		this.activity = activity;
		setTaskCondition(150010);
	}

	@Override
	public boolean show(Player player) {
		return false;
	}

	@Override
	public void startup() throws Exception {
		// dayChanged runs once at startup, so online players are checked immediately instead of at
		// the next day change.
		loadRewards();
		EventManager.getDefault().registerListener(this);
		Time.addDayListener(this);
		dayChanged();
	}

	private void loadRewards() {

	}

	/**
	 * Each row is read as {id, value} with type 0; for example, {{1001, 5}} gives one Reward(0,
	 * 1001, 5). Rows need at least two entries, and an empty array gives an empty list.
	 */
	private List<Reward> loadRewardByDay(int[][] rewardItems) {
		List<Reward> dayRewardList = new ArrayList<Reward>();
		int len = rewardItems.length;
		for (int i = 0; i < len; i++) {
			Reward reward = new Reward(0, rewardItems[i][0], rewardItems[i][1]);
			dayRewardList.add(reward);
		}
		return dayRewardList;
	}

	@Override
	public void shutdown() throws Exception {
		if (CqServer.started) {
			EventManager.getDefault().unregisterListener(this);
			needRemove = true;
			CqActivityService.notifyActivityListChanged();
		}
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
	public void clear() {
		final PlayerService playerService = ServiceContainer.getDefault().get(PlayerService.class);
		// Only players currently online have these keys removed and their data saved; offline
		// players' pools are not touched here.
		for (Player player : ObjectAccessor.players.values()) {
			player.getPool().remove("22_");
			player.getPool().remove("23_");
			player.getPool().remove("24_");
			player.getPool().remove("25_");
			player.getPool().remove("25_1_");
			playerService.savePlayerData(player);
		}
	}

	@Override
	public byte[] toClient(Player player) {
		int lastTime = player.getPool().getInt("23_", 0);
		boolean got = DateUtil.isTheSameDay(lastTime, CqServer.getRealTime());
		ByteStream stream = new ByteStream();
		// Message layout: show flag, claimed-today flag, int "22_", then bytes for "25_" and
		// "24_".
		stream.writeByte(show(player) ? 1 : 0);
		stream.writeByte(got ? 1 : 0);
		stream.writeInt(player.getPool().getInt("22_"));
		stream.writeByte(player.getPool().getInt("25_"));// 当前进行第几天
		stream.writeByte(player.getPool().getInt("24_"));// 当前进行哪个rewardid
		return stream.toArray();
	}

	@Override
	public int getActivityType() {
		return 0;
	}

	@Override
	public int[] getEventTypes() {
		return new int[] {};
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		default:
			break;
		}
	}

	protected void checkResetReward(Player player) {
		if (player == null) {
			return;
		}
		int lastTime = player.getPool().getInt("23_", 0);
		// A claim already recorded today stops the check entirely.
		if (DateUtil.isTheSameDay(lastTime, CqServer.getRealTime())) {// 今日已经领取过奖励
			return;
		} else {// 今天还未领取奖励
			int lastResetTime = player.getPool().getInt("25_1_", 0);
			// The "25_1_" stamp limits each player to one decision per day, so the startup call
			// and the day-change call cannot both advance the day.
			if (DateUtil.isTheSameDay(lastResetTime, CqServer.getRealTime())) {// 已经更新过reward
				return;
			}

			if (lastTime == 0) {// 没有最后领取奖励的时间 说明是第一次领取奖励
				resetReward(player);
			} else {
				// Pool times are multiplied by 1000 to compare with System.currentTimeMillis.
				int dayOffset = DateUtil.getNaturalDays(System.currentTimeMillis(), (long) lastTime * 1000);
				// A gap of more than one day restarts the cycle. For example, a claim two days ago
				// gives dayOffset 2 and a reset, while yesterday's claim gives 1. Any other offset
				// changes nothing except the stamp set below.
				if (dayOffset > 1) {
					resetReward(player);
				} else if (dayOffset == 1) {
					int lastDay = player.getPool().getInt("22_", -1);
					// Index 6 is the seventh day counting from 0, because "25_" starts at -1 and
					// nextReward makes it 0. Finishing the seventh day starts a new cycle.
					if (lastDay == 6) {
						resetReward(player);
					} else {
						nextReward(player);
					}
				}
			}
			// The stamp is written whichever branch ran, including when no branch changed
			// anything.
			player.getPool().setInt("25_1_", CqServer.getRealTime());
		}
	}

	private void resetReward(Player player) {

	}

	private void nextReward(Player player) {
		// A missing "25_" reads as -1, so the first advance sets it to 0.
		player.getPool().setInt("25_", player.getPool().getInt("25_", -1) + 1);
	}

	@Override
	public void dayChanged() {
		// An exception for one player is printed and ends the loop for the players after it.
		try {
			for (Player player : ObjectAccessor.players.values()) {
				checkResetReward(player);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getReward(Player player, String params) {
		int lastTime = player.getPool().getInt("23_", 0);
		boolean got = DateUtil.isTheSameDay(lastTime, CqServer.getRealTime());
		int curDayIdx = player.getPool().getInt("25_");
		// Payment and the claim record happen at most once per calendar day.
		if (!got) {
			reward(player, curDayIdx);
			setRewardedFlag(player, curDayIdx);
		}
		ByteStream stream = new ByteStream();
		// Replies 0 once a claim is recorded for today and 1 otherwise, which is the inverse of
		// toClient's claimed byte.
		stream.writeByte(DateUtil.isTheSameDay(player.getPool().getInt("23_", 0), CqServer.getRealTime()) ? 0 : 1);
		return stream.toArray();
	}

	private void reward(Player player, int day) {
		int rewardId = player.getPool().getInt("24_");
		List<List<Reward>> list = rewards.get(rewardId);
		// The day index is read again from "25_", so the day parameter does not affect which list
		// is paid.
		int curDayIndex = player.getPool().getInt("25_");// 当前玩家所在的领取天数
		// A day index past the end of the reward id's list pays nothing.
		if (curDayIndex >= list.size()) {
			return;
		}
		List<Reward> rewards = list.get(curDayIndex);
		// Grants go through one transaction: it commits after the loop, and any exception rolls it
		// back and is swallowed.
		PlayerTransaction tx = player.newTransaction("7DAYSACTIVITY");
		try {
			for (Reward reward : rewards) {
			}
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
		}
	}

	/**
	 * 设置领取奖励
	 * 
	 * @param player
	 * @param dayIndex
	 */
	private void setRewardedFlag(Player player, int dayIndex) {
		player.getPool().setInt("22_", dayIndex);
		// Stored with the same CqServer.getRealTime clock that toClient, getReward and
		// checkResetReward compare against.
		player.getPool().setInt("23_", CqServer.getRealTime());// 设置最后领取时间为当前时间
	}

	@Override
	public byte[] syncInfo(Player player) {
		return toClient(player);
	}

	@Override
	public boolean needRemoveDayListener() {
		return needRemove;
	}

	@Override
	public void clearRedis() {

	}

	@Override
	public void reload() {

	}
}
