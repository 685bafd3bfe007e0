/*
 * Hands out rewards once per player for each configured level, from a shared stock that runs down
 * with every claim. Stock is kept as level → (reward id → remaining count). It is either restored
 * by load() from one Redis string or, at startup, built from activity template 6. Each player's
 * claimed levels are kept in their pool under LEVELACTIVITY as an underscore-joined list.
 * chenckReward decides whether a claim is allowed, receiveRewards grants the claim and lowers the
 * stock, and save/shutdown write the stock back in the format that setdata parses.
 */
package com.xy.activity.impl;

import com.xy.activity.AbstractActivityImpl;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.net.SubData;
import com.xy.template.ActivityPriceTemplate;
import com.xy.template.ActivityTemplate;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import jif.activity.Activity;
import jif.event.Event;
import jif.event.EventListener;
import jif.jedis.JedisDAO;
import jif.util.DayListener;
import jif.util.RandomUtil;

// 达到指定等级可领取奖励
public class LevelUpActivitylmpl extends AbstractActivityImpl implements EventListener, DayListener {
    private Activity activity;
    /**
     * Every Redis access in this class uses the same two arguments, so there is one stored
     * snapshot for the whole activity.
     */
    JedisDAO jedisDao = new JedisDAO();
    /**
     * Set true only when load() restores a snapshot, which makes startup keep the restored counts
     * instead of reloading the template. end() clears it.
     */
    private boolean islodadata;
    /**
     * The outer key is the required level. The inner map holds reward id → remaining stock for
     * that level.
     */
    private ConcurrentHashMap<Integer, HashMap<Integer, Integer>> levelReward = new ConcurrentHashMap<Integer, HashMap<Integer, Integer>>();

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void end() {
        // Removing the snapshot and resetting the flag means the next startup rebuilds full stock
        // from the template.
        jedisDao.delete("levelupactivityreward", "0");
        this.islodadata = false;
    }

    @Override
    public void save() {
        jedisDao.setStringData("levelupactivityreward", "0", this.toString());
    }

    @Override
    public void load() {
        String value = jedisDao.getStringData("levelupactivityreward", "0");
        if (value != null) {
            // Merges into the existing map. Levels in the stored string replace entries with the
            // same key, and other entries stay.
            setdata(value);
            islodadata = true;
        }
    }

    @Override
    public void clear() {
        jedisDao.delete("levelupactivityreward", "0");
    }

    public LevelUpActivitylmpl() {
    }

    public LevelUpActivitylmpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Row i of the end condition gives the level in column 1, and row i of the total rewards gives
     * [reward id, count]. The reward rows must be at least as many as the condition rows. With
     * condition row {x,20} and reward row {1001,50}, the result is {20:{1001:50}}. A repeated
     * level keeps only its last row.
     */
    private void loadData() {
        ActivityTemplate activitytemplate = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class,
            6);
        int[][] endcondition = activitytemplate.getEndCondition();
        int[][] rewards = activitytemplate.getTotalreward();
        for (int i = 0; i < endcondition.length; i++) {
            HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
            int[] reward = rewards[i];
            map.put(reward[0], reward[1]);
            levelReward.put(endcondition[i][1], map);
        }
    }

    /**
     * Builds one entry per reward of every level, in the outer map's iteration order, which is not
     * sorted. isReceived carries chenckReward's code of 0, 1 or 2.
     */
    public List<SubData> getLevelRewardNum(Player player) {
        int isreceive = 0;
        List<SubData> list = new LinkedList<SubData>();
        for (Map.Entry<Integer, HashMap<Integer, Integer>> entry : levelReward.entrySet()) {
            HashMap<Integer, Integer> rewardmap = entry.getValue();
            isreceive = chenckReward(player, entry.getKey());
            for (Map.Entry<Integer, Integer> reward : rewardmap.entrySet()) {
                int num = reward.getValue();
                SubData sb = new SubData();
                sb.put("level", entry.getKey());
                sb.put("num", num);
                sb.put("isReceived", isreceive);
                list.add(sb);
            }
        }
        return list;
    }

    /**
     * Returns null for a null or empty map. Otherwise it returns a new TreeMap ordered by the
     * comparator, so keys {10,30,20} with isRise false iterate as 30, 20, 10.
     */
    public Map<Integer, HashMap<Integer, Integer>> sortMapByKey(Map<Integer, HashMap<Integer, Integer>> map,
        final boolean isRise) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<Integer, HashMap<Integer, Integer>> sortMap = new TreeMap<Integer, HashMap<Integer, Integer>>(
            new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    if (isRise) { // 升序
                        return o1.compareTo(o2);
                    } else { // 降序
                        return o2.compareTo(o1);
                    }
                }
            });
        sortMap.putAll(map);
        return sortMap;
    }

    // 检查是否领取过该对等级的奖励 该lv是要客户端传过来领取第几个lv的奖励
    public int chenckReward(Player player, int lv) {
        String value = player.getPool().getString("LEVELACTIVITY");
        if (player.getLevel() < lv)
            return 0;
        if (value != null && !value.isEmpty()) {
            // Empty fragments, such as those from a value that starts with the separator, are
            // skipped. A fragment that is not numeric makes Integer.valueOf throw.
            String[] lvvalue = value.split("_"); // 分割玩家以领取奖励的等级
            for (int i = 0; i < lvvalue.length; i++) {
                if (lvvalue[i] != null && !lvvalue[i].isEmpty()) {
                    int receivelv = Integer.valueOf(lvvalue[i]);
                    if (receivelv == lv) {
                        return 1;
                    }
                }
            }
        }
        Map<Integer, Integer> rewardsmap = levelReward.get(lv);// 得到奖励对象
        if (rewardsmap == null) {
            return 0;
        }
        for (Map.Entry<Integer, Integer> reward : rewardsmap.entrySet()) {
            if (reward.getValue() == 0) {
                return 0;
            }
        }
        return 2;
    }

    /**
     * Grants only when chenckReward returns 2, and records only results of length 2. The claimed
     * list and the stock change only if at least one reward was recorded. An exception is printed,
     * and whatever was collected so far is returned.
     */
    public List<int[]> receiveRewards(Player player, int lv) {
        List<int[]> recordList = new ArrayList<int[]>();
        try {
            if (chenckReward(player, lv) != 2) {
                return recordList;
            }
            HashMap<Integer, Integer> rewardsmap = levelReward.get(lv);
            for (Map.Entry<Integer, Integer> reward : rewardsmap.entrySet()) {
                int[] rewardrecord = addReward(player, reward.getKey());
                if (rewardrecord != null && rewardrecord.length == 2) {
                    recordList.add(rewardrecord);
                }
            }
            if (recordList.size() > 0) {
                addLevelactivity(player, lv);
                // deductionReward changes the map in place, so this put stores the same map again.
                // A stock of {1001:50} becomes {1001:49}.
                levelReward.put(lv, deductionReward(rewardsmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordList;
    }

    /**
     * Applies every part of an ActivityPriceTemplate within one transaction: coins of type
     * coins[0] with a random amount between coins[1] and coins[2], an item, an equip and a
     * job-specific equip. Any exception rolls back all of them and returns false.
     */
    public boolean tools(Player player, int activityPriceId) {
        PlayerTransaction tx = player.newTransaction("activity");
        try {
            ActivityPriceTemplate activityprice = (ActivityPriceTemplate) DataService.instance
                .getTemplate(ActivityPriceTemplate.class, activityPriceId);
            int[] coins = activityprice.getCoins();
            if (coins != null) {
                int type = coins[0];
                int num = RandomUtil.getCount(new Random(), coins[1], coins[2]);
                player.addTokenCurrency(RewardType.getType(type), num, tx, true);
            }
            int[] items = activityprice.getItems();
            if (items != null) {
                int itemid = items[0];
                int num = items[1];
                GameItem item = ItemUtil.createGameItem(itemid);
                player.getBag().addGameItem(item, num, tx, true);
            }
            int[] equips = activityprice.getEquips();
            if (equips != null) {
                int equip = equips[0];
                int num = equips[1];
                GameItem item = ItemUtil.createGameItem(equip);
                GameEquip gameEquip = (GameEquip)item;
                // Index 2 selects a great property with value index 3, and a value of 0 or below
                // adds none.
                if (equips[2] > 0) {
                    gameEquip.addGreatProp(equips[2], equips[3]);
                }
                player.getBag().addGameItem(item, num, tx, true);
            }
            int[][] jobsequips = activityprice.getJobsEquips();
            if (jobsequips != null) {
                // Row is chosen by job minus 1, so job 1 takes row 0. The job must be between 1
                // and the number of rows.
                int[] equip = jobsequips[player.getJob() - 1];
                int equipitem = equip[1];
                int num = equip[2];
                GameItem item = ItemUtil.createGameItem(equipitem);
                GameEquip gameEquip = (GameEquip)item;
                // Same rule as the plain equip, but here the great property id is at index 3 and
                // its value at index 4.
                if (equip[3] > 0) {
                    gameEquip.addGreatProp(equip[3], equip[4]);
                }
                player.getBag().addGameItem(item, num, tx, true);
            }
            tx.commit();
            return true;
        } catch (Exception e) {
            tx.rollback();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lowers every positive count by one and leaves zeros alone, so a count never goes negative.
     * {1001:1,1002:0} becomes {1001:0,1002:0}. Only existing keys are updated during the loop, so
     * the map's structure does not change.
     */
    public HashMap<Integer, Integer> deductionReward(HashMap<Integer, Integer> map) {
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            int value = entry.getValue();
            if (value > 0) {
                map.put(entry.getKey(), (value - 1));
            }
        }
        return map;
    }

    // 保存已经领取奖励的等级
    public void addLevelactivity(Player player, int lv) {
        String value = player.getPool().getString("LEVELACTIVITY");
        if (value == null) {
            player.getPool().setString("LEVELACTIVITY", String.valueOf(lv));
        } else {
            player.getPool().setString("LEVELACTIVITY", value + "_" + lv);
        }
    }

    /**
     * Returns the count of the first entry in iteration order, or 0 if the level's map is empty.
     * lv must be a key of levelReward.
     */
    public int getLevelRawardNum(int lv) {
        HashMap<Integer, Integer> map = levelReward.get(lv);
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>)iterator.next();
            return entry.getValue();
        }
        return 0;
    }

    @Override
    public void startup() throws Exception {
        // Skipping the template here keeps the remaining counts restored by load().
        if (!this.islodadata) {
            loadData();
        }
    }

    @Override
    public void shutdown() throws Exception {
        // Writes the same snapshot as save(), so the stock survives a restart.
        jedisDao.setStringData("levelupactivityreward", "0", this.toString());
    }

    @Override
    public void dayChanged() {

    }

    @Override
    public boolean needRemoveDayListener() {
        return false;
    }

    @Override
    public int[] getEventTypes() {
        return null;
    }

    @Override
    public void handleEvent(Event event) {

    }

    @Override
    public int getActivityType() {
        return 6;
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

    // redis存储结构: 等级=奖励id,剩余数量;
    public void setdata(String str) {
        String[] strs = str.split(";");
        for (int i = 0; i < strs.length; i++) {
            int pos = strs[i].indexOf('=');
            if (pos != -1) {
                String varName = strs[i].substring(0, pos);
                String varValue = strs[i].substring(pos + 1);
                levelReward.put(Integer.valueOf(varName), stringToMap(varValue));
            }
        }
    }

    /**
     * Reads alternating id/count values, so "1001,49" gives {1001:49}. An odd number of values
     * makes the index go out of bounds.
     */
    public HashMap<Integer, Integer> stringToMap(String str) {
        String[] strarr = str.split(",");
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (int i = 0; i < strarr.length; i = i + 2) {
            int key = Integer.valueOf(strarr[i]);
            int value = Integer.valueOf(strarr[i + 1]);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Writes each level as level=id,count followed by ';', the format that setdata reads back in.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<Integer, HashMap<Integer, Integer>> entry : levelReward.entrySet()) {
            int lv = entry.getKey();
            sb.append(lv).append("=");
            HashMap<Integer, Integer> map = entry.getValue();
            for (Map.Entry<Integer, Integer> reward : map.entrySet()) {
                sb.append(reward.getKey());
                sb.append(",");
                sb.append(reward.getValue());
            }
            sb.append(";");
        }
        return sb.toString();
    }

    public boolean isIslodadata() {
        return islodadata;
    }

    /**
     * Setting true before startup makes it skip loading from the template.
     */
    public void setIslodadata(boolean islodadata) {
        this.islodadata = islodadata;
    }
}
