/*
 * Runs a guild siege activity in which chairmen or vice chairmen enroll their guild during a daily
 * sign-up window by paying unbound diamonds, and enrolled guilds can then teleport onto the siege
 * map. Enrolled guild ids live only in enrolllist in memory; save and load do nothing with it.
 * startup sets isstart and starts a ChenckSabac thread, and update sends one marquee notice when
 * sign-up opens and one when it closes. end and shutdown both clear enrolllist and set isover,
 * each only while isover is still false. After that, receiveReward checks the stored siege holder
 * against Redis values and a configured reward window.
 */
package com.xy.activity.impl;

import com.xy.activity.AbstractActivityImpl;
import com.xy.data.DataService;
import com.xy.def.ActivityType;
import com.xy.def.AnnouType;
import com.xy.def.PositionType;
import com.xy.def.RewardType;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildUtils;
import com.xy.item.PlayerTransaction;
import com.xy.job.TimerTaskService.ChenckSabac;
import com.xy.marquee.MarqueeService;
import com.xy.notice.NoticeManager;
import com.xy.template.SabacTemplate;
import com.xy.template.TeleportationTemplate;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.List;

import jif.activity.Activity;
import jif.jedis.JedisDAO;
import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;
import jif.updater.Updatable;

public class ShabokActivityImpl extends AbstractActivityImpl implements Updatable {
	/**
	 * Reads and writes the Redis keys "shabokking", "shabokendtime" and "levelupactivityreward",
	 * each with field "0".
	 */
	JedisDAO jedisDao = new JedisDAO();
	/**
	 * Ids of guilds that have paid to enroll; its size is capped by SabacTemplate guildNum.
	 */
	private List<Integer> enrolllist = new ArrayList<>();
	private Activity activity;// 活动模版
	/**
	 * Set once update has sent the sign-up-closed notice, so that notice goes out once.
	 */
	private boolean isoverenroll;
	/**
	 * Set once update has sent the sign-up-open notice; the closed notice is only sent if this is
	 * true.
	 */
	private boolean isbroadcast;
	/**
	 * Once true, end and shutdown do nothing and goToShabokMap refuses entry.
	 */
	private boolean isover;
	/**
	 * Set by startup and cleared by shutdown; update sends the open notice only while it is true.
	 */
	private boolean isstart;
	private ChenckSabac chencksabac;

	public ShabokActivityImpl() {
		
	}

	public ShabokActivityImpl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Checks run in this order: window, guild, rank, diamonds, free places, duplicate. The guild
	 * stored is the one from player.getGuildId().
	 */
	public void addEnrollList(Player player, int guildId) {
		if(!isOPen()){
			Player.sendErrorFly(player.getSession(), "不在报名时间");
			return;
		}
		GuildMembers guildMembers = GuildUtils.getGuildMember(player.getId());
		if (guildMembers == null) {
			Player.sendErrorFly(player.getSession(), "您还没有公会");
			return;
		}
		// Positions are stored as ints, so they are compared against the enum ordinals.
		if (guildMembers.getPosition() != PositionType.CHAIRMAN.ordinal()
				&& guildMembers.getPosition() != PositionType.VICE_CHAIRMAN.ordinal()) {
			Player.sendErrorFly(player.getSession(), "只能会长或者副会长报名");
			return;
		}
		DataService dataservice = ServiceContainer.getDefault().get(DataService.class);
		SabacTemplate sabactemplate = (SabacTemplate) dataservice.getTemplate(SabacTemplate.class, 1);
		// This early balance check only produces a message; the real deduction below can still
		// fail and is handled there.
		if (sabactemplate.getCost() > player.getTokenManager().getCurrency(RewardType.DIAMOND_UNBIND)) {
			Player.sendErrorFly(player.getSession(), "元宝不够");
			return;
		}
		// For example, with guildNum 8 and 8 guilds already enrolled, this rejects the ninth
		// guild.
		if (enrolllist.size() >= sabactemplate.getGuildNum()) {
			Player.sendErrorFly(player.getSession(), "名额已经满了");
			return;
		}
		int playerGuildId = player.getGuildId();
		if (enrolllist.contains(playerGuildId)) {
			Player.sendErrorFly(player.getSession(), "已经报名了");
			return;
		}
		// The guild is added only after commit succeeds, so a failed payment never leaves an
		// enrolled guild.
		PlayerTransaction tx = player.newTransaction("shabok_enroll");
		try {
			player.getTokenManager().decTokenCurrency(RewardType.DIAMOND_UNBIND, sabactemplate.getCost(), tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			tx.rollback();
			Player.sendErrorFly(player.getSession(), "元宝不够");
			return;
		}
		enrolllist.add(playerGuildId);
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void end() {// 公会之战结束
		// Guarded so that a repeated end call does not send the closing notice twice.
		if (!isover) {
			enrolllist.clear();
			isover = true;
			// Writes an empty value to the holder entry that receiveReward reads.
			jedisDao.setStringData("shabokking", "0", "");
			// Flag 0 here is the closing counterpart of the flag 1 that startup sends.
			NoticeManager.getDefault().activityNotice(ActivityType.getType(activity.getId()),0);
		}
	}

	// 领取奖励
	public boolean receiveReward(Player player) {
		// While the activity is not over, the method falls through and returns false.
		if (isover) {// 如果活动结束了
			// 领取奖励的限制
			// 获取领取奖励的会长 是否怎么领取
			String guildid = jedisDao.getStringData("shabokking", "0");
			if (guildid == null || guildid.equals("")) {
				return false;
			}
			if (!guildid.equals(String.valueOf(player.getGuildId()))) {
				return false;
			}
			// Only the chairman of the holder guild passes; a vice chairman of the same guild is
			// refused.
			GuildMembers member = GuildUtils.getMemberByGuildIdAndPos(Integer.valueOf(guildid), PositionType.CHAIRMAN);
			if (member.getPlayerId() != player.getId()) {
				return false;
			}
			// 领取的时间到了
			String overtime = jedisDao.getStringData("shabokendtime", "0");
			if (overtime == null || overtime.equals("")) {
				return false;
			}
			// The stored end time is parsed as an int and handed to TimeUtil.isNowTime.
			if (!TimeUtil.isNowTime(Integer.valueOf(overtime))) {
				return false;
			}
			// The first two entries of sabac_rewardtime are the bounds of the reward window.
			boolean on = TimeUtil.isEffectuveDate(DataService.settings.getSabac_rewardtime()[0],
					DataService.settings.getSabac_rewardtime()[1]);
			if(!on) {
				return false;
			}
		}
		return isover;
	}

	@Override
	public void save() {

	}

	@Override
	public void load() {

	}

	@Override
	public void clear() {

	}

	@Override
	public void startup() throws Exception {
		// update relies on isstart to send the sign-up-open notice.
		isstart = true;
		chencksabac = new ChenckSabac();
		// The run flag is set before the thread starts; shutdown clears it to stop the thread.
		chencksabac.setIsrun(true);
		new Thread(chencksabac, "chencksabac").start();
		NoticeManager.getDefault().activityNotice(ActivityType.getType(activity.getId()),1);
	}

	@Override
	public void shutdown() throws Exception {
		// Unlike end, this sends no activity notice, and it skips everything if end already ran.
		if (!isover) {
			enrolllist.clear();
			isover = true;
			isstart = false;
			if (chencksabac != null) {
				chencksabac.setIsrun(false);
			}
		}
	}

	@Override
	public int getActivityType() {
		return 1;
	}

	@Override
	public byte[] toClient(Player player) {
		return null;
	}

	@Override
	public byte[] syncInfo(Player player) {
		return null;
	}

	@Override
	public byte[] getReward(Player player, String params) {
		return null;
	}

	@Override
	public void clearRedis() {
	}

	@Override
	public void reload() {
	}

	public boolean isFull() {
		DataService dataservice = ServiceContainer.getDefault().get(DataService.class);
		SabacTemplate sabactemplate = (SabacTemplate) dataservice.getTemplate(SabacTemplate.class, 1);
		// Uses the same capacity rule as addEnrollList.
		return enrolllist.size() >= sabactemplate.getGuildNum();
	}

	public boolean chenckCost(Player player) {
		DataService dataservice = ServiceContainer.getDefault().get(DataService.class);
		SabacTemplate sabactemplate = (SabacTemplate) dataservice.getTemplate(SabacTemplate.class, 1);
		// Returns true when the player cannot afford enrollment, meaning true means too little
		// currency.
		return player.getTokenCurrency(RewardType.getType(RewardType.DIAMOND_UNBIND.ordinal())) < sabactemplate.getCost();
	}

	public boolean isenroll() {
		// 判断是否在报名时间内
		DataService dataservice = ServiceContainer.getDefault().get(DataService.class);
		SabacTemplate sabactemplate = (SabacTemplate) dataservice.getTemplate(SabacTemplate.class, 1);
		// Window example: if sign-up starts at today's 20:00 and signLastTime is 3600000 ms, the
		// window is open from 20:00 inclusive to 21:00 exclusive.
		long startime = TimeUtil.getTodayFixByStr(sabactemplate.getSignStartTime());
		long endime = startime + sabactemplate.getSignLastTime();
		if (startime <= System.currentTimeMillis() && System.currentTimeMillis() < endime) {
			return true;
		}
		return false;
	}

	/**
	 * Always returns false. The open notice is limited by isbroadcast and the closed notice by
	 * isoverenroll, so each goes out at most once.
	 */
	public boolean update() {
		// 判断报名是否结束
		DataService dataservice = ServiceContainer.getDefault().get(DataService.class);
		SabacTemplate sabactemplate = (SabacTemplate) dataservice.getTemplate(SabacTemplate.class, 1);

		long startime = TimeUtil.getTodayFixByStr(sabactemplate.getSignStartTime());
		long endime = startime + sabactemplate.getSignLastTime();
		if (startime <= System.currentTimeMillis() && System.currentTimeMillis() < endime) {
			if (!isbroadcast&&isstart) {
				MarqueeService marqueeservice = ServiceContainer.getDefault().get(MarqueeService.class);
				marqueeservice.addSendNotice(AnnouType.CUSTOM.getValue(), System.currentTimeMillis(),
						"沙城开始报名了", 3, 1800, 1, null, null);
				isbroadcast = true;
			}
		}
		// If the open notice was never sent, for example because startup ran after the window
		// ended, the closed notice is skipped as well.
		if (endime < System.currentTimeMillis()) {
			if (isbroadcast && !isoverenroll) {
				// 发广播
				MarqueeService marqueeservice = ServiceContainer.getDefault().get(MarqueeService.class);
				marqueeservice.addSendNotice(AnnouType.CUSTOM.getValue(), System.currentTimeMillis(),
						"沙城开始报名已经结束了", 1, 1, 1, null, null);
				isbroadcast = true;
				isoverenroll = true;
			}
		}
		return false;
	}

	public boolean isOPen() {
		// 判断是否在报名时间内
		SabacTemplate sabactemplate = (SabacTemplate) DataService.instance.getTemplate(SabacTemplate.class, 1);

		long startime = TimeUtil.getTodayFixByStr(sabactemplate.getSignStartTime());
		long endime = startime + sabactemplate.getSignLastTime();
		if (startime <= System.currentTimeMillis() && System.currentTimeMillis() < endime) {
			return true;
		} else {
			return false;
		}
	}
	

	public boolean isIsover() {
		return isover;
	}


	//进入沙巴克地图
	public void goToShabokMap(Player player) {
		if(isover) {
			Player.sendErrorFly(player.getSession(), "已经结束了");
			return;
		}
		if(player.getGuildId()<=0) {
			Player.sendErrorFly(player.getSession(), "您还没有行会");
			return;
		}
		if(!enrolllist.contains(player.getGuildId())){
			Player.sendErrorFly(player.getSession(), "您的行会没报名");
			return;
		}
		// The enrolled guild whose id matches this stored value goes to teleport 500026, and every
		// other enrolled guild goes to 500021.
		String value = jedisDao.getStringData("levelupactivityreward", "0");
		if (value != null && player.getGuildId() == Integer.valueOf(value).intValue()) {
			TeleportationTemplate template = (TeleportationTemplate) DataService.instance
					.getTemplate(TeleportationTemplate.class, 500026);
			int targetmap = template.getTargetMap();
			// If the template has no spawn coordinate, the player lands at 0,0 on the target map.
			int[] point = new int[] { 0, 0 };
			if (template.getBornCoordinate() != null) {
				point = template.getBornCoordinate();
			}
			player.goMap(targetmap, point[0], point[1]);
		}else {
			TeleportationTemplate template = (TeleportationTemplate) DataService.instance
					.getTemplate(TeleportationTemplate.class, 500021);
			int targetmap = template.getTargetMap();
			int[] point = new int[] { 0, 0 };
			if (template.getBornCoordinate() != null) {
				point = template.getBornCoordinate();
			}
			player.goMap(targetmap, point[0], point[1]);
		}
	}
}
