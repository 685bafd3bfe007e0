/*
 * Base class for activity implementations. It holds the shared type codes, a removal flag and a
 * task condition, and declares the per-activity hooks that subclasses fill in. It also provides
 * addReward, which grants one price template to a player inside a single transaction. show
 * defaults to false, so an activity stays hidden unless a subclass overrides it.
 */
package com.xy.activity;

import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.template.ActivityPriceTemplate;
import com.xy.world.player.Player;

import java.util.Random;

import jif.activity.IActivityImpl;
import jif.util.RandomUtil;

public abstract class AbstractActivityImpl implements IActivityImpl {
	public static final int ACTIVITY_TYPE_SABAC = 1;
	public static final int ACTIVITY_TYPE_ONLINE = 2;
	public static final int ACTIVITY_TYPE_LEVEL = 6;
	public static final int ACTIVITY_TYPE_SIGNIN = 10;
	public static final int ACTIVITY_TYPE_EXCHANGE = 3;
	public static final int ACTIVITY_TYPE_SCRAMBLE = 4;
	// 活动状态，是否结束，清理内存用
	public boolean needRemove = false;


	public int taskCondition = 0;

	public AbstractActivityImpl() {
	}

	// 活动的类型
	public abstract int getActivityType();

	// 开启活动需要相关信息
	public abstract byte[] toClient(Player player);

	public abstract byte[] syncInfo(Player player);

	// 返回领取奖励时的相关信息
	public abstract byte[] getReward(Player player, String params);

	/**
	 * 清理redis相关数据
	 */
	public abstract void clearRedis();

	public abstract void reload();

	public boolean show(Player player) {
		return false;
	}

	public int getTaskCondition() {
		return taskCondition;
	}

	public void setTaskCondition(int taskCondition) {
		this.taskCondition = taskCondition;
	}

	/**
	 * Looks up the price template by id and grants each non-null section in order: coins, items,
	 * equipment, then job equipment. The returned {id, count} pair comes from the last section
	 * granted. For example, a template with both coins and items returns the item pair. Returns
	 * null when the template has no sections, or when any step throws, in which case the whole
	 * transaction is rolled back.
	 */
	public int[] addReward(Player player, int activityPriceId) {
		PlayerTransaction tx = player.newTransaction("activity");
		int[] reward = null;
		try {
			ActivityPriceTemplate activityprice = (ActivityPriceTemplate) DataService.instance.getTemplate(ActivityPriceTemplate.class, activityPriceId);
			int[] coins = activityprice.getCoins();
			if (coins != null) {
				int type = coins[0];
				// The amount is drawn by RandomUtil between the bounds at indexes 1 and 2, and
				// index 0 is the currency type.
				int num = RandomUtil.getCount(new Random(), coins[1], coins[2]);
				player.addTokenCurrency(RewardType.getType(type), num, tx, true);
				reward = new int[]{type, num};
			}
			int[] items = activityprice.getItems();
			if (items != null) {
				int itemid = items[0];
				int num = items[1];
				GameItem item = ItemUtil.createGameItem(itemid);
				player.getBag().addGameItem(item, num, tx, true);
				reward = new int[]{itemid, num};
			}
			int[] equips = activityprice.getEquips();
			if (equips != null) {
				int equip = equips[0];
				int num = equips[1];
				GameItem item = ItemUtil.createGameItem(equip);
				GameEquip gameEquip = (GameEquip) item;
				// Index 2 above zero adds a great property using indexes 2 and 3.
				if (equips[2] > 0) {
					gameEquip.addGreatProp(equips[2], equips[3]);
				}
				player.getBag().addGameItem(item, num, tx, true);
				reward = new int[]{equip, num};
			}
			int[][] jobsequips = activityprice.getJobsEquips();
			if (jobsequips != null) {
				// The row is picked by job, with jobs numbered from 1. Within a row, index 1 is
				// the item id, index 2 the count, and indexes 3 and 4 the great property.
				int[] equip = jobsequips[player.getJob() - 1];
				int equipitem = equip[1];
				int num = equip[2];
				GameItem item = ItemUtil.createGameItem(equipitem, false);
				GameEquip gameEquip = (GameEquip) item;
				if (equip[3] > 0) {
					gameEquip.addGreatProp(equip[3], equip[4]);
				}
				player.getBag().addGameItem(item, num, tx, true);
				reward = new int[]{equipitem, num};
			}
			// The commit comes only after every section is added, so a failure in a later section
			// also undoes grants from earlier sections.
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			reward = null;
			e.printStackTrace();
		}
		return reward;
	}
}
