/*
 * Daily sign-in activity. It loads each SigninTemplate's price ids into a map keyed by sign-in
 * day. getOneReward grants the price template for the player's next day and the current month,
 * then records progress in the player's pool. The pool keys ISSINGIN, SINGIN_DAY and SINGIN_MONTH
 * hold today's claimed flag, the day count reached and the time of the last claim in seconds. On a
 * day change, for all online players through the day listener or for one player through event 603,
 * the claimed flag is cleared when the last claim was yesterday.
 */
package com.xy.activity.impl;

import com.xy.ObjectAccessor;
import com.xy.activity.AbstractActivityImpl;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.template.ActivityPriceTemplate;
import com.xy.template.SigninTemplate;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jif.activity.Activity;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.util.DayListener;
import jif.util.RandomUtil;
import jif.util.Time;

public class EverydayActivityImpl extends AbstractActivityImpl implements EventListener, DayListener {
	
	boolean isload;
	
	private Activity activity;
	
	/**
	 * Maps a sign-in template id to that template's price-array entries, and getOneReward indexes
	 * each list by month.
	 */
	private Map<Integer,List<Integer>> signrewardmap=new HashMap<Integer, List<Integer>>();
	
	/**
	 * Entries already in the map are kept and put back unchanged, so a repeated call from startup
	 * or load only builds lists for ids not yet present.
	 */
	public void loadData(){
		TIntObjectHashMap<SigninTemplate> signintemplate=(TIntObjectHashMap<SigninTemplate>) DataService.getInstance().getTemplateAll(SigninTemplate.class);
		for (SigninTemplate ss : signintemplate.valueCollection()) {
			List<Integer> daylist=signrewardmap.get(ss.getId());
			if(daylist==null){
				daylist=new ArrayList<Integer>();
				for(int i=0;i<ss.getPrice().length;i++){
					daylist.add(ss.getPrice()[i]);
				}
			}
			signrewardmap.put(ss.getId(), daylist);
		}
	}
	
	public EverydayActivityImpl() {
	}
	
	public EverydayActivityImpl(Activity activity){
		this.activity=activity;
	}
	
	/**
	 * Returns false when the player already signed today, no template exists for the next day, or
	 * granting the reward fails. Otherwise returns true.
	 */
	public boolean getOneReward(Player player){
		// A value of 1 means today's claim was already made; changeday resets it to 0.
		int issingin=player.getPool().getInt("ISSINGIN");
		if(issingin==1){
			return false;
		}
		int day=player.getPool().getInt("SINGIN_DAY");
		int month=player.getPool().getInt("SINGIN_MONTH");
		// The stored value is the last claim time in seconds and is converted here to its month.
		// If that month differs from the current one, the count restarts at day 0, so the first
		// claim of a new month uses day 1.
		month=TimeUtil.getMonth(month);
		int currmonth=TimeUtil.getMonth();
		if(month!=currmonth){
			day=0;
			month=currmonth;
		}
		// The next day to claim is day+1. For example, after 3 claims this month, the list for
		// template id 4 is used.
		List<Integer> rewardmap=signrewardmap.get((day+1));
		if(rewardmap==null){
			return false;
		}
		// The month number is used as a list index, so the template's price array must reach that
		// index. This lookup is outside the try block, so an index past the end throws out of the
		// method instead of returning false.
		int valueid=rewardmap.get(month);
		ActivityPriceTemplate activityprice = (ActivityPriceTemplate) DataService.getInstance().getTemplate(ActivityPriceTemplate.class, valueid);
		PlayerTransaction tx = player.newTransaction("activity");
		try {
			int[] coins=activityprice.getCoins();
			if(coins!=null){
				int type=coins[0];
				int num=RandomUtil.getCount(new Random(),coins[1],coins[2]);
				player.addTokenCurrency(RewardType.getType(type) , num,tx, true);
			}
			int[] items=activityprice.getItems();
			if(items!=null){
				int itemid=items[0];
				int num=items[1];
				GameItem item = ItemUtil.createGameItem(itemid);
				player.getBag().addGameItem(item, num, tx, true);
			}
			int[] equips=activityprice.getEquips();
			if(equips!=null){
				int equip=equips[0];
				int num=equips[1];
				GameItem item = ItemUtil.createGameItem(equip);
				GameEquip gameEquip = (GameEquip) item;
				if (equips[2] > 0) {
					gameEquip.addGreatProp(equips[2], equips[3]);
				}
				player.getBag().addGameItem(item, num, tx, true);
			}
			int[][] jobsequips=activityprice.getJobsEquips();
			if(jobsequips!=null){
				// jobs are numbered from 1
				int[] equip=jobsequips[player.getJob() - 1];
				int equipitem=equip[1];
				int num=equip[2];
				GameItem item = ItemUtil.createGameItem(equipitem);
				GameEquip gameEquip = (GameEquip) item;
				if (equip[3] > 0) {
					gameEquip.addGreatProp(equip[3], equip[4]);
				}
				player.getBag().addGameItem(item, num, tx, true);
			}
			// The record is written only after the commit succeeds. The current second is passed
			// in the month slot so that the next claim can derive the month from it and changeday
			// can test it for yesterday.
			tx.commit();
			addRecord(player, day + 1, 1, TimeUtil.getCurrentSecond());
			return true;
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
		return false;
	}
	
	public void addRecord(Player player, int day, int isreceive, int month){
		player.getPool().setInt("SINGIN_DAY", day);
		player.getPool().setInt("ISSINGIN", isreceive);
		player.getPool().setInt("SINGIN_MONTH", month);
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
		loadData();
	}

	@Override
	public void clear() {
		
	}

	@Override
	public void startup() throws Exception {
		// Registers for events and day changes before filling the reward map, so the map is empty
		// until startup runs.
		EventManager.getDefault().registerListener(this);
		Time.addDayListener(this);
		loadData();
	}

	@Override
	public void shutdown() throws Exception {
		
	}

	@Override
	public int[] getEventTypes() {
		return new int[] { 603 };
	}

	@Override
	public void handleEvent(Event event) {
		// The event source is the player whose day changed, and events without a player are
		// ignored.
		Player player=(Player) event.source;
		if(player==null) {
			return; 
		}
		switch(event.type){
		case 603:
			changeday(player);
			break;
		default:
			break;
		}
	}

	@Override
	public int getActivityType() {
		return ACTIVITY_TYPE_SIGNIN;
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

	@Override
	public void dayChanged() {
		// Applies the same reset to every player currently held in ObjectAccessor.players.
		for(Player player:ObjectAccessor.players.values()){
			changeday(player);
		}
	}

	@Override
	public boolean needRemoveDayListener() {
		// The listener is kept for good, whereas the exchange activity drops its listener through
		// needRemove.
		return false;
	}
	
	public void changeday(Player player){
		int monthtime=player.getPool().getInt("SINGIN_MONTH");
		// The claimed flag is cleared only when TimeUtil.isYesterday holds for the stored
		// last-claim time.
		if(TimeUtil.isYesterday(monthtime)){
			player.getPool().setInt("ISSINGIN", 0);
		}
	}

}
