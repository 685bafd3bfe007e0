/*
 * Serves the in-game activity system and answers client packets about it. The @OP handlers look up
 * an activity by id or type, check that it is active, and read rows from its ActivityTemplate end
 * conditions. Depending on the handler, they then take items or currency inside a
 * PlayerTransaction, call the impl's reward method, reply, and log. Activities are built at
 * startup and on reload by turning each template into a schedule string and passing it to
 * addActivity. That method updates an existing activity in place or creates one, then persists,
 * registers and loads it. Per-player claim counts live in the player's pool under string keys.
 */
package com.xy.service;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.activity.AbstractActivityImpl;
import com.xy.activity.hibernate.CqActivity;
import com.xy.activity.hibernate.CqActivityDao;
import com.xy.activity.impl.EverydayActivityImpl;
import com.xy.activity.impl.ExchangeActivityImpl;
import com.xy.activity.impl.HeroOfDeerActivityimpl;
import com.xy.activity.impl.LevelUpActivitylmpl;
import com.xy.activity.impl.ShabokActivityImpl;
import com.xy.data.DataService;
import com.xy.def.ActivityImplType;
import com.xy.def.ActivityType;
import com.xy.def.RewardType;
import com.xy.gm.entity.ActivityGm;
import com.xy.item.GameItem;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.template.ActivityTemplate;
import com.xy.template.TeleportationTemplate;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jif.activity.Activity;
import jif.activity.ActivitySchedule;
import jif.activity.ActivityService;
import jif.data.Reloadable;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.transaction.NoEnoughValueException;

import org.apache.commons.lang.StringUtils;

/**
 * Extends ActivityService, which supplies the activity array, the DAO, and the id and name lookups
 * used here. It is registered as an EventListener, but getEventTypes returns an empty array.
 */
@OPHandler
public class CqActivityService extends ActivityService implements EventListener, Reloadable {

	public static final LogDecorator log = new LogDecorator(CqActivityService.class);

	@Override
	public void startup() throws Exception {
		// The DAO and the static instance class are set before super.startup() so the base startup
		// works with CqActivityDao and CqActivity. Activity.createInstance in addActivity later
		// depends on the same static.
		this.activityDao = new CqActivityDao();
		Activity.instanceConstructClass = CqActivity.class;
		
		super.startup();
		// Templates are merged after the base startup. This lets addActivity find activities
		// already held, by id or by name, and update them instead of adding a second copy.
		loadData();
		EventManager.getDefault().registerListener(this);
	}

	@Override
	public void shutdown() {
		super.shutdown();
	}

	/**
	 * Trades bag items for a Wishing Tree reward. "type" is a 1-based row into the template's end
	 * conditions: column 1 is the item id and column 3 is the needed count, so type 2 reads row 1.
	 * The only reply to a successful claim carries the id and the granted count "c".
	 */
	@OP(code = 3112)
	public void wishingTreeReward(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			return;
		}

		int rewardId = packet.getInt("type");

		// 活动是否开启
		int actiId = ActivityType.WISHING_TREE.getValue();// 活动枚举
		Activity act = getActivityByID(actiId);
		if (act == null || !act.isActive()) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0059));
			return;
		}
		ExchangeActivityImpl impl = (ExchangeActivityImpl) act.getImpl();
		ActivityTemplate at = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class, ActivityType.WISHING_TREE.getValue());
		int[][] endCoundition = at.getEndCondition();
		// Ids of 0 or below, or above the row count, are dropped without any reply.
		if (rewardId < 1 || rewardId > endCoundition.length) {
			return;
		}
		int itemId = endCoundition[rewardId - 1][1];
		int needCount = endCoundition[rewardId - 1][3];
		GameItem item = player.getBag().getGameItem(itemId);
		int count = player.getBag().getGameItemCount(itemId);
		if (item == null || count < needCount) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0056)); // 道具
																			// 个数不足
			return;
		}
		// One pool counter is shared by every reward id, but it is compared with each id's own
		// limit. For example, with a limit of 3 for id 1, any three earlier claims of any ids
		// block id 1.
		int actiCount = player.getPool().getInt("WISHING_TREE_COUNT"); // 已兑次数

		int limit = impl.rewardLimit.get(rewardId); // 限制次数
		if (actiCount >= limit) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0057)); // 已达限制次数
			return;
		}
		// Items are removed and committed before the reward is granted. If the bag turns out short
		// during removal, the transaction is rolled back and nothing is granted.
		PlayerTransaction tx = player.newTransaction("wishTreeActivity");
		try {
			player.getBag().removeGameItemIngoreInstanceId(itemId, needCount, tx, true);
			tx.commit();
		} catch (NoEnoughGameItemException e) {
			tx.rollback();
			e.printStackTrace();
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0056));
			return;
		}
		// The map returned by reward carries "rtype", "c" and optionally "n". Both this handler's
		// log line and sendFlyMsg read these keys.
		Map<String, Object> sd = impl.reward(player, rewardId);
		resp.put("type", rewardId);
		resp.setProperty("value", sd.get("c"));
		player.send(resp);

		sendFlyMsg(sd, player);

		// The counter moves only after the reward and the reply, so an early return leaves it
		// unchanged.
		player.getPool().setInt("WISHING_TREE_COUNT", actiCount + 1);

		log.info("lev[{}]getReward[{}]", packet.getCCode(), player, player.getLevel(), (int) sd.get("rtype") + "|" + (int) sd.get("c"));
	}

	/**
	 * Replies with the player's RECHARGE and DIAMOND token balances under "money" and "score". It
	 * checks no activity state.
	 */
	@OP(code = 3113)
	public void payWelfareInfo(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}
		CqPacket resp = new CqPacket(packet.getCCode());
		resp.put("money", player.getTokenCurrency(RewardType.RECHARGE));
		resp.put("score", player.getTokenCurrency(RewardType.DIAMOND));

		int recharge = player.getTokenCurrency(RewardType.RECHARGE);
		int score = player.getTokenCurrency(RewardType.DIAMOND);
		resp.put("money", recharge);
		resp.put("score", score);
		player.send(resp);

		log.info("recharge[{}]score[{}]", packet.getCCode(), player, recharge, score);
	}

	/**
	 * Grants a Pay Welfare reward once a currency balance reaches a threshold; the balance is only
	 * compared, never deducted. The row is (type - 1) % 4: column 0 is the currency type and
	 * column 1 the threshold. Claims are counted per id under PAY_WELFARE_COUNT_<id>.
	 */
	@OP(code = 3114)
	public void payWelfare(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}

		int rewardId = packet.getInt("type"); // 类型

		// 活动是否开启
		int actiId = ActivityType.PAY_WELFARE.getValue();// 活动枚举
		Activity act = getActivityByID(actiId);
		if (act == null || !act.isActive()) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0059));
			return;
		}
		ExchangeActivityImpl impl = (ExchangeActivityImpl) act.getImpl();
		ActivityTemplate at = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class, actiId);
		int[][] endCoundition = at.getEndCondition();
		// Types 1 and 5 both map to row 0, so they share one threshold while keeping separate
		// counters.
		int tType = endCoundition[(rewardId - 1) % 4][0];
		int needCount = endCoundition[(rewardId - 1) % 4][1];
		int count = player.getTokenCurrency(RewardType.getType(tType));
		if (count < needCount) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0058)); // 积分不足
			return;
		}

		String key = "PAY_WELFARE_COUNT_" + rewardId;
		int actiCount = player.getPool().getInt(key); // 已兑次数

		int limit = impl.rewardLimit.get(rewardId); // 限制次数
		if (actiCount >= limit) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0057)); // 已达限制次数
			return;
		}

		CqPacket resp = new CqPacket(packet.getCCode());
		Map<String, Object> sd = impl.reward(player, rewardId);
		// "type" in the reply carries the threshold amount, not the reward id.
		resp.put("type", needCount);
		player.send(resp);

		sendFlyMsg(sd, player);

		player.getPool().setInt(key, actiCount + 1);

		log.info("lev[{}]getReward[{}]", packet.getCCode(), player, player.getLevel(), (int) sd.get("rtype") + "|" + (int) sd.get("c"));

	}

	/**
	 * Exchanges currency for a reward. The row is type % 8: column 0 is the currency type and
	 * column 1 the cost. Type 9 reads row 1, and type 0 reads row 0. No claim count is kept, so
	 * the exchange repeats as long as the balance lasts.
	 */
	@OP(code = 3115)
	public void payReward(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}

		int rewardId = packet.getInt("type"); // 类型

		// 活动是否开启
		int actiId = ActivityType.PAY_REWARD.getValue();// 活动枚举
		Activity act = getActivityByID(actiId);
		if (act == null || !act.isActive()) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0059));
			return;
		}
		ExchangeActivityImpl impl = (ExchangeActivityImpl) act.getImpl();
		ActivityTemplate at = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class, actiId);
		int[][] endCoundition = at.getEndCondition();
		// Negative ids are rejected. Otherwise only the remainder has to fall inside the row
		// range, so many ids share a row.
		if (rewardId < 0 || rewardId % 8 >= endCoundition.length) {
			return;
		}
		int tType = endCoundition[rewardId % 8][0];
		int needCount = endCoundition[rewardId % 8][1];
		int count = player.getTokenCurrency(RewardType.getType(tType));
		if (count < needCount) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0060)); // 积分不足
			return;
		}
		// The cost is deducted and committed before reward is called. A NoEnoughValueException
		// rolls back the transaction and ends the request without a reward.
		PlayerTransaction tx = player.newTransaction("rechargecoin");
		try {
			player.decTokenCurrency(RewardType.getType(tType), needCount, tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			tx.rollback();
			e.printStackTrace();
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0060));
			return;
		}

		CqPacket resp = new CqPacket(packet.getCCode());
		Map<String, Object> sd = impl.reward(player, rewardId);
		resp.put("type", needCount);
		// The balance is read after the deduction, so the client sees what remains.
		resp.put("score", player.getTokenCurrency(RewardType.getType(tType)));
		player.send(resp);

		sendFlyMsg(sd, player);

		log.infoPlayer("accId[{}]redToken[{}][{}]lev[{}]getReward[{}]remain[{}][{}]", "rechargeExchange", player, player.getAccountId(), tType, player.getTokenCurrency(RewardType.getType(tType)), player.getLevel(), (int) sd.get("rtype") + "|" + (int) sd.get("c"), tType, needCount);

	}

	/**
	 * 登陆签到活动
	 */
	@OP(code = 3188)
	public void getSignInfo(CqPacket packet, ClientSession session) {
		// Reports the sign-in state from the pool flags ISSINGIN and SINGIN_DAY, together with the
		// server's current time in milliseconds.
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}

		int issingin = player.getPool().getInt("ISSINGIN"); // 今日签到状态
		int day = player.getPool().getInt("SINGIN_DAY"); // 签到天数

		CqPacket resp = new CqPacket(packet.getCCode());
		resp.put("time", System.currentTimeMillis());
		resp.put("amountDay", day);
		resp.put("currentSignIn", issingin);
		resp.send(session);

	}

	@OP(code = 3189)
	public void signin(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}
		// Finds the first active activity whose impl reports type 10. getOneReward returning false
		// is shown to the player as already signed in today.
		Activity activity = getActivityByType(10);
		if (activity == null) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0007)); // 活动未开启
			return;
		}
		EverydayActivityImpl impl = (EverydayActivityImpl) activity.getImpl();

		if (impl.getOneReward(player)) {
			CqPacket resp = new CqPacket(packet.getCCode());
			// SINGIN_DAY is read after getOneReward, so any change it made to the day count is
			// included in the reply.
			int day = player.getPool().getInt("SINGIN_DAY"); // 签到天数
			resp.put("amountDay", day);
			resp.put("currentSignIn", 1); // 默认签到成功
			resp.send(session);
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0008)); // 已签到过
		}

	}

	/**
	 * 推送开启中的活动状态
	 */
	@OP(code = 3116)
	public void serverActiState(CqPacket packet, ClientSession session) {
		// Lists only activities that were active when getActivitys built its list, so "state" is
		// normally true. If none are active, the method returns without sending any reply.
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}
		List<Activity> acti = getActivitys();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (acti == null || acti.size() < 1) {
			return;
		}
		List<SubData> sdList = new ArrayList<SubData>();
		for (Activity activity : acti) {
			SubData sd = new SubData();
			sd.put("type", activity.getId());
			sd.put("state", activity.isActive());
			sdList.add(sd);
		}

		resp.put("stateList", sdList);
		player.send(resp);

	}

	/**
	 * 传送到活动地图
	 */
	@OP(code = 3117)
	public void scrambleFor(CqPacket packet, ClientSession session) {
		// The packet's "type" is used directly as the activity id. Row 0 of the template gives the
		// minimum level in column 1 and a TeleportationTemplate id in column 3. The player is
		// moved to that template's target map at its born coordinates, x at index 0 and y at index
		// 1.
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}
		int rewardId = packet.getInt("type"); // 类型
		int actiId = rewardId;// 活动枚举
		Activity act = getActivityByID(actiId);
		if (act == null || !act.isActive()) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0059));
			return;
		}

		ActivityTemplate at = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class, actiId);
		int[][] endCoundition = at.getEndCondition();
		int levLimit = endCoundition[0][1];
		int telepId = endCoundition[0][3];

		if (player.getLevel() < levLimit) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.player_0005)); // 等级不足
			return;
		}
		// 跳转
		TeleportationTemplate tt = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
		int mapId = tt.getTargetMap();

		int[] bornCoor = tt.getBornCoordinate();
		player.goMap(mapId, bornCoor[0], bornCoor[1]);

		log.info("REWARDID[{}]", packet.getCCode(), player, rewardId);
		log.info("type[{}]", packet.getCCode(), player, rewardId);
	}

	// 抓鹿活动
	public void heroOfDeerActivity(CqPacket packet, ClientSession session) {
		// Carries no @OP code. Its activity is the first active one whose impl is a
		// HeroOfDeerActivityimpl.
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}

		Activity activity = null;
		for (Activity a : getActivitys()) {
			if (a.getImpl() instanceof HeroOfDeerActivityimpl) {
				activity = a;
				break;
			}
		}
		if (activity == null) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.activity_0007)); // 活动未开启
			return;
		}
		HeroOfDeerActivityimpl impl = (HeroOfDeerActivityimpl) activity.getImpl();

		// Rewards are granted only when chenckMap passes. Each [type, count] pair is joined into
		// the log string: {1,5} and {3,2} give ";1|5;3|2", and with the leading ';' removed,
		// "1|5;3|2". The length check keeps an empty reward list from failing.
		if (impl.chenckMap(player)) {
			List<int[]> rewardList = impl.addReward(player);
			StringBuilder sb = new StringBuilder();
			for (int[] reward : rewardList) {
				sb.append(";" + reward[0] + "|" + reward[1]);
			}
			if (sb.length() > 0)
				sb.deleteCharAt(0);

			log.info("lev[{}]getReward[{}]", packet.getCCode(), player, player.getLevel(), sb.toString());
		}

	}

	/**
	 * Builds the congratulation text from the reward map's "rtype", "c" and "n" keys. The (int)
	 * casts unbox, so a missing "rtype" or "c" throws NullPointerException. ITEM and EQUIP show
	 * the name and count, while the other listed types show only the count. A type not listed
	 * leaves msg null and it is still passed on. MessageFormat groups digits by locale, so a GOLD
	 * count of 1500 can appear as 1,500.
	 */
	public void sendFlyMsg(Map<String, Object> sd, Player player) {

		int rewardType = (int) sd.get("rtype");
		String name = (sd.get("n") == null) ? null : (String) sd.get("n");
		int count = (int) sd.get("c");

		String msg = null;

		switch (RewardType.getType(rewardType)) {
		case ITEM:
		case EQUIP:
			msg = "恭喜您获得{0};数量：{1}";
			msg = MessageFormat.format(msg, name, count);
			break;
		case DIAMOND_UNBIND:
			msg = "恭喜您获得元宝{0}枚";
			msg = MessageFormat.format(msg, count);
			break;
		case GOLD:
			msg = "恭喜您获得金币{0}枚";
			msg = MessageFormat.format(msg, count);
			break;
		case ADMANT:
			msg = "恭喜您获得金刚石{0}枚";
			msg = MessageFormat.format(msg, count);
			break;
		case GODPOINT:
			msg = "恭喜您获得{0}点神域值";
			msg = MessageFormat.format(msg, count);
			break;
		case EXP:
			msg = "恭喜您获得{0}点经验值";
			msg = MessageFormat.format(msg, count);
			break;

		default:
			break;
		}
		player.sendFlyMsg(0, msg);
	}

	/**
	 * Adds an activity by name with a fixed schedule, unless one with that name already exists.
	 * The id is set only after every other field. Any failure, including an impl class that does
	 * not resolve, is printed and swallowed.
	 */
	protected void newTestActivity(int id, String nam, String implClazz) {
		String name = nam;
		String title = name;
		String desc = name;
		String schedule = "starttime=2019/04/02 00:00:00;stoptime=2019/05/02 00:00:00"; // 持续时间
		String implClass = implClazz;
		String configData = "";
		boolean visible = true;

		try {

			// 已经存在则不需要再添加。
			if (getActivityByName(name) != null) {
				return;
			}

			Activity.instanceConstructClass = CqActivity.class;
			Activity act = Activity.createInstance();
			act.setName(name);
			act.setTitle(title);
			act.setDescription(desc);

			ActivitySchedule sch = new ActivitySchedule();
			sch.parse(schedule);
			act.setSchedule(sch);
			act.setImplClass(implClass);
			act.setConfigData(configData);
			act.setEnabled(true);
			act.setVisible(visible);
			act.setId(id);
			if (act.getImpl() == null) {
				throw new Exception("错误的活动实现类！");
			}
			addActivity(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void notifyActivityListChanged() {
		for (Player player : ObjectAccessor.players.values()) {
		}
	}

	/**
	 * 
	 * 开启活动
	 * 
	 * @return
	 */
	public List<Activity> getActivitys() {
		// Returns a new list holding only the activities active at call time. Editing the list
		// does not change the service's own store.
		Activity[] activitys = getActivities();
		List<Activity> list = new ArrayList<Activity>();
		for (Activity activity : activitys) {
			if (activity.isActive()) {
				list.add(activity);
			}

		}
		return list;
	}

	/**
	 * 
	 * 所有活动
	 *
	 */
	public List<Activity> getAllActivitys() {
		// Copies every activity, active or not, into a new list.
		Activity[] activitys = getActivities();
		List<Activity> list = new ArrayList<Activity>();
		for (Activity activity : activitys) {
			list.add(activity);
		}
		return list;
	}

	/**
	 * 
	 * 获取所有活动的信息
	 * 
	 * @return
	 */
	public ArrayList<ActivityGm> gmGetAllActivitys() {
		// Maps each activity to an ActivityGm. Start and stop are formatted as yyyy-MM-dd
		// HH:mm:ss, status is 0 when active and 1 otherwise, and weekdays and periods are rendered
		// by intWeekToStr and intToStr.
		Activity[] activitys = getActivities();
		ArrayList<ActivityGm> list = new ArrayList<ActivityGm>();
		for (Activity activity : activitys) {
			ActivitySchedule activityschedule = activity.getSchedule();
			String startTime = TimeUtil.timestampToFormatDate(activityschedule.startTime, "yyyy-MM-dd HH:mm:ss");// 获得开始时间
			String endTime = TimeUtil.timestampToFormatDate(activityschedule.stopTime, "yyyy-MM-dd HH:mm:ss");// 获得结束时间
			list.add(new ActivityGm(activity.getId(), activity.getName(), "活动", startTime, endTime, activity.isActive() ? 0 : 1, intWeekToStr(activityschedule.weekdays), intToStr(activityschedule.timePeriods)));
		}
		return list;
	}

	/**
	 * 
	 * 获取一条活动的信息
	 * 
	 * @return
	 */
	public ActivityGm gmGetAllActivitys(int id) {
		// Same mapping for the first activity with the given id, active or not, or null when no
		// activity has that id.
		Activity[] activitys = getActivities();
		for (Activity activity : activitys) {
			if (activity.getId() == id) {
				ActivitySchedule activityschedule = activity.getSchedule();
				String startTime = TimeUtil.timestampToFormatDate(activityschedule.startTime, "yyyy-MM-dd HH:mm:ss");// 获得开始时间
				String endTime = TimeUtil.timestampToFormatDate(activityschedule.stopTime, "yyyy-MM-dd HH:mm:ss");// 获得结束时间
				return new ActivityGm(activity.getId(), activity.getName(), "活动", startTime, endTime, activity.isActive() ? 0 : 1, intWeekToStr(activityschedule.weekdays), intToStr(activityschedule.timePeriods));
			}
		}
		return null;
	}

	public Activity getAllActivitysById(int id) {
		// Finds the first activity with the id whatever its state, unlike getActivityByID's
		// callers here, which also check isActive.
		Activity[] activitys = getActivities();
		for (Activity activity : activitys) {
			if (activity.getId() == id) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 
	 * 活动星期
	 * 
	 * @param timePeriods
	 * @return
	 */
	public static String intWeekToStr(int[] timePeriods) {
		// Joins the weekday values with '-', so {1,3,5} becomes "1-3-5". Null or empty input gives
		// "0".
		if (timePeriods == null || timePeriods.length <= 0)
			return "0";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < timePeriods.length; i++) {
			sb.append(timePeriods[i]);
			if (i < timePeriods.length - 1) {
				sb.append("-");
			}

		}
		return sb.toString();
	}

	/**
	 * 
	 * 活动时间
	 * 
	 * @param timePeriods
	 * @return
	 */
	public String intToStr(int[] timePeriods) {
		// Reads the array as pairs of start and end minutes of the day. {540, 630} renders as
		// "9-10:30;". The array must have an even length, because the loop reads i + 1.
		if (timePeriods == null || timePeriods.length <= 0)
			return "0";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < timePeriods.length; i += 2) {
			sb.append(intToStrHour(timePeriods[i])).append("-");
			sb.append(intToStrHour(timePeriods[i + 1])).append(";");
		}
		return sb.toString();
	}

	// 计算时间
	public String intToStrHour(int minute) {
		StringBuffer sb = new StringBuffer();
		// Minutes are added without zero padding: 630 gives "10:30", 545 gives "9:5", and a whole
		// hour such as 540 gives just "9".
		int hour = minute / 60;
		int min = minute % 60;
		if (min == 0) {
			sb.append(hour);
		} else {
			sb.append(hour).append(":").append(min);
		}
		return sb.toString();
	}

	// 添加信息
	public void loadData() {
		// Only templates whose id resolves through ActivityImplType.getType become activities; the
		// others are skipped. The template title is used as the activity name, with fixed title
		// and description strings. Because addActivity updates a match in place, calling this
		// again through reload refreshes existing activities rather than duplicating them.
		TIntObjectHashMap<ActivityTemplate> activitytemplatelist = (TIntObjectHashMap<ActivityTemplate>) DataService.instance.getTemplateAll(ActivityTemplate.class);
		for (ActivityTemplate activitytemplate : activitytemplatelist.valueCollection()) {
			ActivityTemplate act = activitytemplate;
			ActivityImplType ait = ActivityImplType.getType(act.getId());
			if (ait == null)
				continue;
			// StringUtils.split returns null for null input, so a template without hour lists gets
			// a schedule with only a start and a stop.
			String date = subString(act.getBeginTime(), act.getEndTime(), StringUtils.split(act.getBeginTimeHour(), ","), StringUtils.split(act.getEndTimeHour(), ","));
			addActivity(activitytemplate.getId(), act.getTitle(), "标题", date, "描述", ait.getImpl(), "", true);
		}
	}

	/**
	 * 重新加载模板
	 * 
	 * @throws Exception
	 */
	@Override
	public void reload() throws Exception {
		loadData();
	}

	/**
	 * 
	 * 拼接活动时间配置串
	 * 
	 * @param beginTime
	 * @param endtime
	 * @param beginTimeHour
	 * @param endTimeHour
	 * @return
	 */
	public String subString(String beginTime, String endtime, String[] beginTimeHour, String[] endTimeHour) {
		// Builds the schedule string that ActivitySchedule.parse reads. Begin hours "540,1200" and
		// end hours "600,1260" give "timeperiods=540,600,1200,1260". The end-hour array is indexed
		// with the begin array's length, so it must be at least as long.
		StringBuffer sb = new StringBuffer();
		sb.append("starttime="); // starttime
		sb.append(beginTime).append(";");
		sb.append("stoptime="); // stoptime
		sb.append(endtime).append(";");
		if (beginTimeHour == null || endTimeHour == null) {
			return sb.toString();
		}
		sb.append("timeperiods=");
		for (int i = 0; i < beginTimeHour.length; i++) {
			String begintimeHour = beginTimeHour[i];
			String endtimeHour = endTimeHour[i];
			sb.append(begintimeHour);
			sb.append(",").append(endtimeHour);
			if (i < beginTimeHour.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * 
	 * @param id 活动id
	 * @param name 名字
	 * @param title 标题
	 * @param date 时间配置 例子 ： starttime=2014/08/11 00:00:00;stoptime=2014/08/22
	 *            10:00:00
	 * @param desc 描述
	 * @param implClass 实现类
	 * @param configData 配置数据
	 * @param visible 是否可见
	 */
	public void addActivity(int id, String name, String title, String date, String desc, String implClass, String configData, boolean visible) {

		// A match is looked up first by id, then by name, and a new instance is created only when
		// both miss. Every field is then overwritten from the arguments.
		try {
			Activity act = getActivityByID(id);
			if (act == null) {
				act = getActivityByName(name);
			}
			if (act == null) {
				act = Activity.createInstance();
			}

			act.setId(id);
			act.setName(name);
			act.setTitle(title);
			act.setDescription(desc);

			ActivitySchedule sch = new ActivitySchedule();
			sch.parse(date);
			act.setSchedule(sch);
			act.setImplClass(implClass);
			act.setConfigData(configData);
			act.setEnabled(true);
			act.setVisible(visible);

			// An impl class that does not resolve throws here, which skips registration. The
			// exception is printed and not passed to the caller.
			if (act.getImpl() == null) {
				throw new Exception("错误的活动实现类！");
			}
			addActivity(act);

			log.info("[addativity]activity[{}]name[{}]", act.getId(), act.getName());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public synchronized void addActivity(Activity act) {
		// 新建的活动（id为0）取未用的id
		if (act.getId() == 0) {
			act.setId(1);
			for (Activity a : activities) {
				act.setId(Math.max(act.getId(), a.getId() + 1));
			}
		}
		activityDao.saveOrUpdate(act);
		// contains keeps an activity that was found again by id or name from being listed twice.
		if (!activities.contains(act))
			activities.add(act);

		// 保存到数据库。
		activityDao.saveOrUpdate(act);

		// A load failure is only logged; the activity stays listed and saved.
		try {
			act.load();
		} catch (Exception e) {
			log.error(e.toString(), e);
		}

	}

	public void syncActivity(Player player, AbstractActivityImpl activityImpl) {
		CqPacket pack = new CqPacket((short) 3022);
	}

	/**
	 * 根据活动类型获取开启中的活动
	 * 
	 * @param type
	 *            活动类型
	 * @return
	 */
	public Activity getActivityByType(int type) {
		// Returns the first active activity whose impl reports the given type. Every impl must be
		// an AbstractActivityImpl, or the cast throws ClassCastException.
		List<Activity> list = this.getActivitys();
		for (int i = 0; i < list.size(); i++) {
			AbstractActivityImpl impl = (AbstractActivityImpl) list.get(i).getImpl();
			if (impl.getActivityType() == type)
				return impl.getActivity();
		}
		return null;
	}

	/**
	 * 获取开启中指定类型的全部活动
	 * 
	 * @param type
	 * @return
	 */
	public List<Activity> getAllActByType(int type) {
		// Same filter as getActivityByType, but it collects every active match, keeping the order
		// of getActivitys.
		List<Activity> list = this.getActivitys();
		List<Activity> result = new ArrayList<Activity>();
		for (int i = 0; i < list.size(); i++) {
			AbstractActivityImpl impl = (AbstractActivityImpl) list.get(i).getImpl();
			if (impl.getActivityType() == type)
				result.add(impl.getActivity());
		}
		return result;
	}

	/**
	 * 在所有活动中按类型获取活动
	 * 
	 * @param type
	 * @return
	 */
	public Activity getAllAcIsOpenByType(int type) {
		// Searches every activity, active or not, and returns the first one of the given type.
		List<Activity> list = this.getAllActivitys();
		for (int i = 0; i < list.size(); i++) {
			AbstractActivityImpl impl = (AbstractActivityImpl) list.get(i).getImpl();
			if (impl.getActivityType() == type)
				return impl.getActivity();
		}
		return null;
	}

	@OP(code = 3118)
	public void getLevelUpActivityInfo(CqPacket packet, ClientSession session) {
		// Sends the level-up activity (type 6) reward list, built by getLevelRewardNum, under
		// "awardList".
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		Activity activity = getActivityByType(6);
		if (activity == null || !activity.isActive()) {
			Player.sendErrorFly(session, D._T(D.activity_0007));
			return;
		}
		LevelUpActivitylmpl impl = (LevelUpActivitylmpl) activity.getImpl();
		List<SubData> list = impl.getLevelRewardNum(player);
		resp.put("awardList", list);
		resp.send(session);
	}

	@OP(code = 3119)
	public void lvAwardGet(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		int lv = packet.getInt("level");
		Activity activity = getActivityByType(6);
		if (activity == null || !activity.isActive()) {
			Player.sendErrorFly(session, D._T(D.activity_0007));
			return;
		}
		LevelUpActivitylmpl impl = (LevelUpActivitylmpl) activity.getImpl();
		// Rewards are received only when chenckReward returns 2. The reply always carries the
		// level and the count from getLevelRawardNum, and the log is written only when rewards
		// were received.
		int state = impl.chenckReward(player, lv);
		List<int[]> recordList = null;
		if (state == 2) {
			recordList = impl.receiveRewards(player, lv);
		}
		resp.put("level", lv);
		resp.put("num", impl.getLevelRawardNum(lv));
		resp.send(session);
		if (recordList != null) {
			StringBuilder sb = new StringBuilder();
			for (int[] rl : recordList) {
				sb.append(";" + rl[0] + "|" + rl[1]);
			}
			sb.deleteCharAt(0);
			log.info("lev[{}]getReward[{}]remain[{}]", packet.getCCode(), player, player.getLevel(), sb.toString(), impl.getLevelRawardNum(lv));
		}

	}

	public void enrollShabok(Player player) {
		// Looks up the type 1 activity among all activities, whatever its state, and enrolls the
		// player under their current guild id.
		Activity activity = getAllAcIsOpenByType(1);
		if (activity == null) {
			Player.sendErrorFly(player.getSession(), D._T(D.activity_0007));
			return;
		}
		ShabokActivityImpl impl = (ShabokActivityImpl) activity.getImpl();
		impl.addEnrollList(player, player.getGuildId());
	}

	public void shabokCityMaster(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		if (player.getGuildId() == 0)
			return;
		Activity activity = getAllAcIsOpenByType(1);
		if (activity == null) {
			Player.sendErrorFly(player.getSession(), "活动已下线");
			return;
		}
		ShabokActivityImpl impl = (ShabokActivityImpl) activity.getImpl();
		if (impl.receiveReward(player)) {
			impl.addReward(player, 306); // 城主奖励
		}
	}

	@Override
	public int[] getEventTypes() {
		// An empty array of event types, so handleEvent has no types to be invoked for.
		return new int[0];
	}

	@Override
	public void handleEvent(Event event) {
	}

	@Override
	public void saveActivity(Activity act) {
		super.saveActivity(act);
	}

}
