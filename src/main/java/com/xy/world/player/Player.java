/*
 * Represents a connected player on the server as a combat unit. It holds currencies through a
 * TokenManager and tracks open PlayerTransactions under txLock. Daily bound-diamond payment
 * counters live in a PropertyPool guarded by diamondBindLock, alongside PK and gray-name state,
 * map and AOI membership, and the packets that describe the player to itself and to others.
 * Changing maps with goMap sets systemState to LOADING, and loadFinished later sets READY and
 * registers the player in the AOI. Each tick, update decays the PK value, expires the gray name
 * and pushes pending position changes into the AOI. State changes are queued as Sync objects, and
 * syncInfo sends the ones marked for self to the player's own session.
 */
package com.xy.world.player;

import com.xy.ObjectAccessor;
import com.xy.account.Account;
import com.xy.account.AccountService;
import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIManager;
import com.xy.aoi.AOIVisitor;
import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.CombatMode;
import com.xy.def.GameConstants;
import com.xy.def.GameObjectType;
import com.xy.def.PkNameType;
import com.xy.def.RewardType;
import com.xy.def.TransferType;
import com.xy.item.EquipmentBody;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.item.TokenManager;
import com.xy.item.bag.Bag;
import com.xy.item.bag.BagListener;
import com.xy.item.hotbar.GameSetting;
import com.xy.item.hotbar.HotBar;
import com.xy.item.trade.StallV2;
import com.xy.item.trade.Trade;
import com.xy.log.LogDecorator;
import com.xy.mail.Mail;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.notice.NoticeManager;
import com.xy.service.MapService;
import com.xy.service.RelationService;
import com.xy.service.StallService;
import com.xy.template.PkPointTemplate;
import com.xy.template.RoleAttributeTemplate;
import com.xy.util.Const;
import com.xy.world.buff.Buff;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.buff.PropertyEnhancer;
import com.xy.world.dropgroup.DropUtil;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.DieInfo;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.obj.Summon;
import com.xy.world.player.relationship.PlayerBrief;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.SkillList;
import com.xy.world.sync.IntSync;
import com.xy.world.sync.LongSync;
import com.xy.world.sync.Sync;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jif.conf.ConfigData;
import jif.event.EventManager;
import jif.net.Client;
import jif.net.ClientSession;
import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;
import jif.transaction.TransactionException;
import jif.types.PropertyPool;
import jif.util.Time;

public class Player extends CombatUnit implements BagListener, Client,
		EquipmentBodyOwner, PropertyEnhancer {
	private static final long serialVersionUID = 1L;

	/**
	 * Logger used for experience, diamond, load and death records; infoPlayer takes the player as
	 * an extra argument.
	 */
	private static final LogDecorator log = new LogDecorator(Player.class);
	/** 属性键: 最大可赠送绑钻 */
	public static final String PROPERTY_BOUNDIMONEY_LIMIT = "bimoneylimit";
	/** 属性键: 可接收绑钻卖出金额 */
	public static final String PROPERTY_BOUNDIMONEY_PAY_LIMIT = "bimoneypaylimit";
	/** 属性键: 今日已接收的绑钻卖出金额 */
	public static final String PROPERTY_BOUNDIMONEY_DAY_PAYED = "bimoneydaypayed";
	/** 属性键: 上次接收绑钻卖出金额的日期 */
	public static final String PROPERTY_BOUNDIMONEY_LAST_PAY_DAY = "bimoneylastpayday";
	public boolean cheatOpen = false;
	protected Date createTime; /* 创建时间 */

	private String sessionKey;

	/**
	 * Starts at 1 and is only read and written through getExist and setExist here.
	 */
	protected int exist = 1;
	protected int mapId = 0;
	private ClientSession session;

	/* 以下都是数据库存储字段 */
	protected List<PlayerTransaction> transactions = new LinkedList<PlayerTransaction>();
	/**
	 * Guards the transactions list; newTransaction appends under it and release removes under it,
	 * so both may run from different threads.
	 */
	private Lock txLock = new ReentrantLock();

	protected Date lastLoginTime;
	protected Date lastLogoutTime;

	/**
	 * Also holds the four bound-diamond keys declared above, which are read and written only under
	 * diamondBindLock. The constructor assigns a fresh pool again.
	 */
	public PropertyPool pool = new PropertyPool();

	/**
	 * Separate from the DIAMOND currency in tokenManager: setDiamond changes only this field,
	 * while getPoint, addDiamond and decDiamond go through tokenManager.
	 */
	protected int diamond; /* 临时币（可做买卖） */

	private int accountId;
	/**
	 * The values are 0, 1 and 3; isReady and isClientLoadFinish are true only for 3. A new
	 * player's systemState defaults to 0, the LOADED value.
	 */
	public static final int SYSTEM_STATE_LOADED = 0;
	public static final int SYSTEM_STATE_LOADING = 1;
	public static final int SYSTEM_STATE_READY = 3;

	protected int systemState;

	private Bag bag;
	public EquipmentBody equipmentBody;


	// 队伍号和行会号
	public int teamId;
	public int guildId;
	// 称号
	public int preTitle;
	private byte job;

	protected TokenManager tokenManager;

	public SkillList skillList;

	private List<Mail> cacheMail = new ArrayList<Mail>();// 缓存的邮件保存在玩家身上

	private Trade trade;// 临时交易单

	private CombatMode combatMode = CombatMode.PEACE;

	/**
	 * Starts at -1, so calcPkNameType treats a new player as having no PK points (white unless
	 * gray). update decays it only while it is above 0.
	 */
	private int pkValue = -1;
	private PkNameType pkNameType = PkNameType.WHITE;

	// 上次衰减恶意值时间
	private int pkCheckTime;

	/**
	 * Combat flag as last synced; update compares it with isCombating() and queues a sync only
	 * when the two differ.
	 */
	private boolean combating;

	/**
	 * End time of the gray name in Time.currTime units; -1 means none, and isGrayName is false
	 * while currTime is at or above it. logout resets it to -1.
	 */
	private int grayNameEndTime = -1;

	/**
	 * Ban fields hold enum ordinals and an unban time; updataBanchat replaces all three at once.
	 */
	private int bantchat = GameConstants.Banchat.chat.ordinal();
	private int banloggin = GameConstants.Banlogin.login.ordinal();
	private int bantime = 0;// 解封时间

	/**
	 * Flat per-slot bonuses that enhance adds to PropertyCalculator.battleAttr by index.
	 * battleAttr must have at least as many slots as this array, or enhance throws an index error.
	 */
	private int[] temporaryattr = new int[40];
	
	// 玩家的每一个快捷键
	private HotBar hotBar;
	// 玩家的游戏设置
	private GameSetting gameSetting;
	/** 玩家是否在安全区 */
	protected boolean isSafeArea;
	/**
	 * Set by setPosition and cleared by update, so several moves within one tick cause a single
	 * AOI move and a single safe-area check.
	 */
	boolean posChanged;
	/**
	 * Units currently sent to this player; pushUnits clears it and refills it.
	 */
	public ViewList viewList;

	/**
	 * Builds the owned helpers in order: tokenManager and equipmentBody are bound to this player
	 * before skillList and viewList, which also take the player. level 1, exp 0 and isConnectUnit
	 * true mark it as a fresh connected unit.
	 */
	public Player() {
		super(GameObjectType.PLAYER);

		level = 1;
		exp = 0;
		isConnectUnit = true;

		pool = new PropertyPool();
		tokenManager = new TokenManager();
		tokenManager.initPlayer(this);

		equipmentBody = new EquipmentBody();
		equipmentBody.initPlayer(this, 14);
		skillList = new SkillList(this);

		setCreateTime(new Date());
		viewList = new ViewList(this);
		this.radius = 0.5f;
	}

	/**
	 * Replaces the chat ban, login ban and unban time together.
	 */
	public void updataBanchat(int bantchat, int banloggin, int bantime) {
		this.bantchat = bantchat;
		this.banloggin = banloggin;
		this.bantime = bantime;
	}

	public Bag getBag() {
		return bag;
	}

	public void setBag(Bag bag) {
		this.bag = bag;
	}

	public EquipmentBody getEquipmentBody() {
		return equipmentBody;
	}

	public void setEquipmentBody(EquipmentBody equ) {
		this.equipmentBody = equ;
	}

	/**
	 * Bridges the boolean alive flag to an int form; setAlive treats only 1 as alive and any other
	 * value as dead.
	 */
	public int getAlive() {
		return alive ? 1 : 0;
	}

	public void setAlive(int alive) {
		this.alive = (alive == 1);
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}

	public void setTokenManager(TokenManager tokenManager) {
		this.tokenManager = tokenManager;
	}

	public int getTokenCurrency(RewardType type) {
		return tokenManager.getCurrency(type);
	}

	public int getPoint() {
		return tokenManager.getCurrency(RewardType.DIAMOND);
	}

	public int getBindDiamond() {
		return tokenManager.getCurrency(RewardType.DIAMOND_BIND);
	}

	public int getUnBindDiamond() {
		return tokenManager.getCurrency(RewardType.DIAMOND_UNBIND);
	}

	public int getGold() {
		return tokenManager.getCurrency(RewardType.GOLD);
	}

	public int getSliver() {
		return tokenManager.getCurrency(RewardType.SLIVER);
	}

	public int getAdmant() {
		return tokenManager.getCurrency(RewardType.ADMANT);
	}

	// 阅历
	public int getPrestige() {
		return tokenManager.getCurrency(RewardType.PRESTIGE);
	}

	// 神格值
	public int getGodPoint() {
		return tokenManager.getCurrency(RewardType.GODPOINT);
	}

	// 累计充值
	public int getRecharge() {
		return tokenManager.getCurrency(RewardType.RECHARGE);
	}

	public void setTokenCurrency(RewardType type, int value) {
		tokenManager.setTokenCurrency(type, value);
	}

	/**
	 * Adds through the token manager first. For DIAMOND_UNBIND only, it then raises a system
	 * notice carrying the added value.
	 */
	public void addTokenCurrency(RewardType type, int value,
			PlayerTransaction tx, boolean notify) {
		tokenManager.addTokenCurrency(type, value, tx, notify);
		if (type == RewardType.DIAMOND_UNBIND) {
			NoticeManager.getDefault().notice(this,
					AnnouType.SYSTEM_ADD_UNBIND, value);
		}
	}

	public void decTokenCurrency(RewardType type, int value,
			PlayerTransaction tx, boolean notify)
			throws NoEnoughValueException {
		tokenManager.decTokenCurrency(type, value, tx, notify);
	}

	/**
	 * Creates a transaction tagged with its cause and registers it under txLock. The transaction
	 * stays in the list until release removes it on commit or rollback.
	 */
	public PlayerTransaction newTransaction(String cause) {
		txLock.lock();
		try {
			PlayerTransaction tx = new PlayerTransaction(this, cause);
			transactions.add(tx);
			return tx;
		} finally {
			txLock.unlock();
		}
	}

	/**
	 * Broadcasts one add-state message per state currently held in objectStates.
	 */
	public void sendState() {
		int[] states = objectStates.getStates().toArray();
		for (int i = 0; i < states.length; i++) {
			broadcastAddstate(getInstanceId(), states[i]);
		}
	}

	/**
	 * Negative values throw; dead players and players at Const.LEVEL_MAX gain nothing. The
	 * threshold comes from the RoleAttributeTemplate keyed job*100+level. For example, job 2 at
	 * level 5 uses key 205; with exp 80, a need of 100 and a gain of 50, the sum is 130, so the
	 * player reaches level 6 with exp 30. At most one level is gained per call. A gain of 0
	 * changes nothing and sends no sync or log.
	 */
	public void addExp(long value, PlayerTransaction tx, boolean complete) {
		if (value < 0)
			throw new IllegalArgumentException();
		if (!alive)
			return;
		if (level >= Const.LEVEL_MAX)
			return;
		long addExp = value;
		long oldLev = level;
		long oldExp = exp;

		@SuppressWarnings("unchecked")
		TIntObjectHashMap<RoleAttributeTemplate> ts = (TIntObjectHashMap<RoleAttributeTemplate>) DataService.instance
				.getTemplateAll(RoleAttributeTemplate.class);
		long nextExp = ts.get(job * 100 + level).getExp();

		value += exp;
		if (exp != value) {
			if (value >= nextExp) {
				long upLevelExp = 0;

				RoleAttributeTemplate rat = ts.get(job * 100 + level);
				if (rat == null)
					return;

				upLevelExp = rat.getExp();
				if (upLevelExp > value)
					return;

				value = value - upLevelExp;

				int newLevel = level + 1;
				// The level is raised before event 501 fires, so listeners see the new level while
				// exp still holds the old value.
				level = newLevel;
				EventManager.getDefault().fireEvent(this, 501);
				
				level = newLevel;
				exp = value;

				nextExp = upLevelExp;
				// 升级需要刷新属性
				refreshProperties(true);

			} else {
				exp = value;
			}
			addSync(new LongSync(13, exp, true, false));

			log.infoPlayer(
					"oldLev[{}]curLev[{}]oldExp[{}]curExp[{}]gainExp[{}]cause[{}]",
					"addExp", this, oldLev, level, oldExp, exp, addExp,
					tx == null ? null : tx.getCause());
		}
	}

	// -------------------------------------------------------------
	// 货币接口
	// -------------------------------------------------------------
	public void requestCurrency(PlayerTransaction tx, RewardType type,
			int amount, boolean deduct) throws NoEnoughValueException {
		this.getTokenManager().decTokenCurrency(type, amount, tx, true);
	}

	public boolean hasEnoughCurrency(RewardType type, int amount) {
		if (this.getTokenManager().getCurrency(type) >= amount)
			return true;
		return false;
	}

	/**
	 * Any failure while adding rolls the transaction back and is swallowed, so the caller cannot
	 * tell whether diamonds were added.
	 */
	public void addDiamond(int value, String cause) {
		PlayerTransaction tx = newTransaction(cause);
		try {
			this.tokenManager.addTokenCurrency(RewardType.DIAMOND, value, tx,
					true);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
		}
	}

	/**
	 * A shortfall rolls back and rethrows NoEnoughValueException. Any other failure rolls back and
	 * returns false. Success commits and returns true.
	 */
	public boolean decDiamond(int _imoney, int itemId, String itemName,
			int itemCount) throws NoEnoughValueException {
		PlayerTransaction tx = newTransaction(
				"decDiamond-itemId=" + itemId + ",itemName=" + itemName
						+ ",itemCount=" + itemCount);
		try {
			this.tokenManager.decTokenCurrency(RewardType.DIAMOND, _imoney, tx,
					true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			tx.rollback();
			throw e;
		} catch (Exception e) {
			tx.rollback();
			return false;
		}
		return true;
	}

	/**
	 * Serializes every read and write of the bound-diamond pool keys in the methods below, because
	 * each one may rewrite the day and amount keys together.
	 */
	protected Lock diamondBindLock = new ReentrantLock();

	/**
	 * Negative limits throw before the lock is taken.
	 */
	public void setDiamondBindLimit(int value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		diamondBindLock.lock();
		try {
			pool.setInt(PROPERTY_BOUNDIMONEY_LIMIT, value);
		} finally {
			diamondBindLock.unlock();
		}
	}

	public void setDiamondBindPayLimit(int value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		diamondBindLock.lock();
		try {
			pool.setInt(PROPERTY_BOUNDIMONEY_PAY_LIMIT, value);
		} finally {
			diamondBindLock.unlock();
		}
	}

	public int getDiamondBindLimit() {
		diamondBindLock.lock();
		try {
			return pool.getInt(PROPERTY_BOUNDIMONEY_LIMIT, 0);
		} finally {
			diamondBindLock.unlock();
		}
	}

	/**
	 * Reading also rolls the counter over. If the stored day differs from Time.day, the day is set
	 * to today and the paid amount to 0. For example, with 500 paid yesterday, this returns 0 and
	 * stores today with 0.
	 */
	public int getTodayPayedDiamondBind() {
		diamondBindLock.lock();
		try {
			long lastPayedDay = pool
					.getInt(PROPERTY_BOUNDIMONEY_LAST_PAY_DAY);
			if (Time.day == lastPayedDay) {
				return pool.getInt(PROPERTY_BOUNDIMONEY_DAY_PAYED, 0);
			} else {
				pool.setInt(PROPERTY_BOUNDIMONEY_LAST_PAY_DAY, Time.day);
				pool.setInt(PROPERTY_BOUNDIMONEY_DAY_PAYED, 0);
				return 0;
			}
		} finally {
			diamondBindLock.unlock();
		}
	}

	/**
	 * Accumulates within the same day; for example, 300 already paid today plus 200 stores 500. On
	 * a new day the stored amount restarts at the given value. No limit is checked here.
	 */
	public void addTodayPayDiamondBind(int value) {
		diamondBindLock.lock();
		try {
			long lastPayedDay = pool
					.getInt(PROPERTY_BOUNDIMONEY_LAST_PAY_DAY);
			if (Time.day == lastPayedDay) {
				int oldValue = pool.getInt(PROPERTY_BOUNDIMONEY_DAY_PAYED, 0);
				pool.setInt(PROPERTY_BOUNDIMONEY_DAY_PAYED, value + oldValue);
			} else {
				pool.setInt(PROPERTY_BOUNDIMONEY_LAST_PAY_DAY, Time.day);
				pool.setInt(PROPERTY_BOUNDIMONEY_DAY_PAYED, value);
			}
		} finally {
			diamondBindLock.unlock();
		}
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Date getLastLogoutTime() {
		return lastLogoutTime;
	}

	public void setLastLogoutTime(Date lastLogoutTime) {
		this.lastLogoutTime = lastLogoutTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public ActionSkill getSkill(int skillId) {
		return skillList.getSkill(skillId);
	}

	public ActionSkill getSkillByGroupId(int groupId) {
		return skillList.getSkillByGroupId(groupId);
	}

	/**
	 * Does nothing; setDiamond calls it when notify is set.
	 */
	public void notifyChangedIntValue(int notifyCode, int value) {
	}

	public PropertyPool getPool() {
		return pool;
	}

	public void setPool(PropertyPool pool) {
		this.pool = pool;
	}

	/**
	 * The notify hook runs before validation, even for negative or unchanged values. Only a
	 * non-negative value that differs from the current one is stored and logged. For example,
	 * going from 100 to 150 logs GETDIAMOND, and going from 150 to 100 logs REMOVEDIAMOND.
	 */
	public void setDiamond(int diamond, boolean notify, String cause) {
		if (notify)
			notifyChangedIntValue(5, diamond);

		if (diamond >= 0 && this.diamond != diamond) {

			int oldDiamond = this.diamond;
			this.diamond = diamond;

			int changedValue = this.diamond - oldDiamond;

			if (changedValue > 0)
				log.info("[{}]ID[{}]ACC[{}]V1[{}]V2[{}]CAUSE[{}]",
						"GETDIAMOND", getInstanceId(), this.getAccountId(),
						oldDiamond, diamond, cause);
			else
				log.info("[{}]ID[{}]ACC[{}]V1[{}]V2[{}]CAUSE[{}]",
						"REMOVEDIAMOND", getInstanceId(), this.getAccountId(),
						oldDiamond, diamond, cause);
		}
	}

	/**
	 * Throws TransactionException when tx is not registered, for example when it is released a
	 * second time. Removal and the internal commit or rollback happen under txLock. Auto-use items
	 * are then collected only for committed transactions of connected units, after the lock is
	 * released.
	 */
	public void release(PlayerTransaction tx, boolean commit)
			throws TransactionException {
		txLock.lock();
		try {
			if (!transactions.contains(tx))
				throw new TransactionException();
			transactions.remove(tx);
			if (commit)
				tx.internalCommit();
			else
				tx.internalRollback();
		} finally {
			txLock.unlock();
		}
		if (commit&&isConnectUnit) {
			tx.getAutoUseItems();
		}

	}

	/**
	 * Fires event 202, marks the player ready, joins the AOI at the current map and position, then
	 * sends all buffs to the player and broadcasts them. It needs map to be set before it is
	 * called.
	 */
	public void loadFinished(boolean fromInstance) {
		EventManager.getDefault().fireEvent(this, 202);

		log.info("[LOADFINISH]ID[{}]ACC[{}]NAME[{}]", this.getInstanceId(),
				this.getAccountId(), getName());

		// READY before the AOI registration, so the units in view are sent to the player (3025).
		this.setSystemState(Player.SYSTEM_STATE_READY);

		try {
			// A failed AOI registration is only printed, and the player stays ready.
			AOIManager.instance().addEntity(getInstanceId(),
					map.getInstanceId(), getPosition(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.buffs.sendAllBuffs(this);
		this.buffs.broardcast(true);

		atkTarget = null;
	}

	/**
	 * Rebuilds the view from scratch: the list is cleared, then every unit in range except this
	 * player and NPCs is serialized into one packet. A unit is serialized before viewList.addUnit
	 * is asked, so the unit that addUnit refuses is still included in the packet when the visit
	 * stops.
	 */
	public void pushUnits() {
		final CqPacket resp = new CqPacket((short) 3024);
		final ArrayList<SubData> sds = new ArrayList<>();
		viewList.clear();

		map.visitRange(null, getX(), getY(), new AOIVisitor() {

			@Override
			protected int visitImplement(AOIEntity source, AOIEntity entity) {

				MapUnit unit = entity.getMapUnit();
				// 1: 继续遍历, 2: 停止遍历
				if (Player.this == unit)
					return 1;
				if (unit.getType() == GameObjectType.NPC)
					return 1;
				SubData sd = unit.serialize();
				sds.add(sd);
				if (!viewList.addUnit(unit)) {
					return 2;
				}

				return 1;
			}

		});
		resp.put("units", sds);
		send(resp);
	}

	/**
	 * Recomputes properties without the level-up refill, then adds buffs 60 and 61 and marks each
	 * as valid outside combat.
	 */
	public void checkLogin() {
		this.refreshProperties(false);
		Buff buff;
		buff = this.addBuff(60);
		buff.setOutCombatValid(true);
		buff = this.addBuff(61);
		buff.setOutCombatValid(true);

	}

	/**
	 * A null map falls back to the current one. If the template names a revive map other than the
	 * current map, this delegates to relive(int, ...) with the template coordinate, or the current
	 * position when pos[0] is not positive. Otherwise the player stays on this map: it is placed
	 * at or transferred to the template coordinate, or re-added and transferred in place, and then
	 * revived with max HP.
	 */
	public void relive(VMap map, boolean isLogin) {
		if (map == null)
			map = getMap();
		int reliveMapId = map.getTemplate().getReviveMapId();
		int[] pos = map.getTemplate().getReviveCoordinate();
		if (reliveMapId >= 0 && reliveMapId != getMapId()) {
			if (pos[0] > 0)
				relive(reliveMapId, pos[0], pos[1], isLogin);
			else
				relive(reliveMapId, position.x, position.y, isLogin);
		} else {
			if (pos[0] > 0)
			{
				if (getMap() == null)
					map.addObject(this, pos[0], pos[1]);

				else
					transfer(pos[0], pos[1]);
			} else {
				map.addObject(this);
				this.transfer(this.getX(), this.getY());
			}

			relive(getMaxHp());
		}
	}

	/**
	 * Stamps the logout time from Time.currDate in the system zone, drops the state back to LOADED
	 * so isReady becomes false, and clears any gray name.
	 */
	public void logout() {
		Instant instant = Time.currDate.atZone(ZoneId.systemDefault())
				.toInstant();
		lastLogoutTime = Date.from(instant);
		this.setSystemState(Player.SYSTEM_STATE_LOADED);
		grayNameEndTime = -1;
	}

	public boolean isClientLoadFinish() {
		return this.systemState == SYSTEM_STATE_READY;
	}

	/**
	 * Sends the map-transfer packet while the player is still on the old map, so units there
	 * receive it before the move.
	 */
	public void goMap(int newMapId, float x, float z) {

		CqPacket resp = new CqPacket((short) 3020);
		resp.put("pId", getId());
		resp.put("type", TransferType.MAP_TRANSFER.getValue());
		broadcast(resp, false);

		goMap(newMapId, x, z, false);

	}

	/**
	 * A move within the same map is only a transfer and leaves systemState unchanged. A cross-map
	 * move sets LOADING, removes the player from the old map, adds it to the new one, clears the
	 * attack target and leaves combat. It tells the client the new map and born point unless
	 * isLogin is set, and turns the angle by 90 degrees.
	 */
	public void goMap(int newMapId, float x, float z, boolean isLogin) {
		if (newMapId == mapId) {
			transfer(x, z);
			return;
		}

		setSystemState(SYSTEM_STATE_LOADING);
		MapService mapService = ServiceContainer.getDefault().get(
				MapService.class);
		VMap oldMap = mapService.getMap(mapId);
		VMap newMap = mapService.getMap(newMapId);
		oldMap.removeObject(this);
		newMap.addObject(this, x, z);
		atkTarget = null;
		leftCombat(true);
		setRvoPass(false);

		if (!isLogin) {
			CqPacket resp = new CqPacket((short) 3132);
			resp.put("currentMapId", newMapId);
			resp.put("bornPoint", x + "|0|" + z);
			resp.send(this.session);
		}
		this.setAngle(this.getAngle() - 90);

	}

	/**
	 * A previous session that is still connected is closed before it is replaced, so only one
	 * connection stays bound to the player.
	 */
	@Override
	public void setSession(ClientSession session) {
		if (this.session != null && this.session.isConnected( ))
			this.session.close( );
		this.session = session;
	}

	@Override
	public ClientSession getSession( ) {
		return session;
	}

	public int getAccountId( ) {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	/**
	 * Per-tick work after the base update: sync a changed combat flag, decay PK, expire the gray
	 * name, then apply a pending move to the AOI, the agent and the safe-area flag.
	 */
	@Override
	public void update( ) {
		super.update( );
		boolean combatingNow = this.isCombating( );
		if(combating !=combatingNow){
			combating = isCombating( );
			addSync(new IntSync(41, combating?1:0, true, false));
		}
		// 更新恶意值
		if (pkValue > 0
				&& (Time.currTime - pkCheckTime) > DataService.pkTemplate
						.getPkPointDecrease( )) {
			// Decay removes one point per interval. For example, with an interval of 60, a last
			// check at 1000 and a current time of 1061, the value drops by 1 and the next check
			// counts from 1061.
			pkCheckTime = Time.currTime;
			PlayerUtil.decPkValue(getInstanceId( ), 1);
		}

		// 更新灰名
		if (grayNameEndTime > 0 && Time.currTime > grayNameEndTime) {
			grayNameEndTime = -1;
			this.calcPkNameType( );
		}
		if (posChanged) {
			posChanged = false;
			AOIManager.instance( ).moveEntity(getInstanceId( ), position);
			if (agent != null) {
				agent.setLocalPosition(position);
			}
			if (this.getMap( ) != null) {
				boolean isSafeArea = map.isSafeArea(position.x, position.y);
				setIsSafeArea(isSafeArea);
			}
		}
	}

	/**
	 * Reusable buffer filled only inside syncInfo while the syncs lock is held.
	 */
	ArrayList<Sync> tmpSyns = new ArrayList<Sync>();

	/**
	 * Under the syncs lock, it collects the queued syncs flagged syncSelf into one packet for the
	 * player's own session, if there is one. The base syncInfo then runs inside the same lock, so
	 * no sync can be queued between the two steps.
	 */
	@Override
	public void syncInfo( ) {

		synchronized (syncs) {

			// 立即推送给客户端同步属性
			int size = syncs.size( );
			if (size > 0) {
				tmpSyns.clear( );
				int count = syncs.size( );
				for (int i = 0; i < count; i++) {
					Sync sync = syncs.get(i);
					if (sync.syncSelf( ))
						tmpSyns.add(sync);
				}
				if (tmpSyns.size( ) > 0) {
					CqPacket resp = new CqPacket((short) 3028);
					resp.put("i", getInstanceId( ));
					resp.putSyncs("syncs", tmpSyns);
					if (session != null) {
						session.send(resp);
					}
				}
			}
			super.syncInfo( );
		}
	}

	/**
	 * The battle value is captured before the base recalculation so the change can be detected. On
	 * level-up a connected unit syncs its level and gets full HP and MP. When a ready player's
	 * battle value changes, it syncs the new value, fires event 502 and clamps HP and MP to the
	 * new maxima. No clamp happens when the battle value is unchanged.
	 */
	@Override
	public PropertyCalculator refreshProperties(boolean isLevelUp) {
		// get oldBattleVal before enhance properties
		int oldBattleVal = ItemUtil.getBattleValue(this);

		PropertyCalculator calc = super.refreshProperties(isLevelUp);

		if (isConnectUnit) {
			if (isLevelUp) {
				addSync(new IntSync(16, level, true, true));
				setHp(maxHp);
				setMp(maxMp);
			}
			int newBattleVal = ItemUtil.getBattleValue(this);
			if (isReady( ) && oldBattleVal != newBattleVal) {
				addSync(new IntSync(999, newBattleVal,
						true, false));
				EventManager.getDefault( ).fireEvent(this, 502);
				if (hp > maxHp) {
					setHp(maxHp);
				}
				if (mp > maxMp) {
					setMp(maxMp);
				}
			}
		}
		return calc;
	}

	public int getSystemState( ) {
		return systemState;
	}

	public void setSystemState(int systemState) {
		this.systemState = systemState;
	}

	@Override
	public boolean isReady( ) {
		return systemState == SYSTEM_STATE_READY;
	}

	/**
	 * The bag callbacks are empty, so bag changes cause no player-side reaction here.
	 */
	@Override
	public void itemAdded(int gridId, int itemId, int instId, int count,
			boolean bind, boolean notify) {

	}

	@Override
	public void itemRemoved(int gridId, int itemId, int instId, int count,
			boolean bind, boolean notify) {

	}

	@Override
	public void bagExtended(Bag bag, int oldSize, int newSize) {

	}

	@Override
	public void bagFulled(Bag bag) {

	}

	public SkillList getSkillList( ) {
		return skillList;
	}

	public void setSkillList(SkillList skillList) {
		this.skillList = skillList;
	}

	public Account getAccount( ) {
		return ServiceContainer.getDefault( ).get(AccountService.class)
				.getAccount(getAccountId( ));
	}

	/**
	 * Null-safe: nothing is sent while no session is bound.
	 */
	public void send(CqPacket resp) {
		if (session != null) {
			session.send(resp);
		}
	}

	/**
	 * Uses the same packet code as the static sendErrorFly, and sendMsg uses the same code as the
	 * static sendError. Only sendFlyMsg adds the service field.
	 */
	public void sendError(int ccode, String msg) {
		CqPacket resp = new CqPacket((short) 3004);
		resp.put("msg", msg);
		resp.send(session);
	}

	public static void sendError(ClientSession session, String msg) {
		CqPacket resp = new CqPacket((short) 3003);
		resp.put("msg", msg);
		resp.send(session);
	}

	public static void sendErrorFly(ClientSession session, String msg) {
		CqPacket resp = new CqPacket((short) 3004);
		resp.put("msg", msg);
		resp.send(session);
	}

	public void sendMsg(int ccode, String msg) {
		CqPacket resp = new CqPacket((short) 3003);
		resp.put("msg", msg);
		resp.send(session);
	}

	public void sendFlyMsg(int ccode, String msg) {
		CqPacket resp = new CqPacket((short) 3004);
		resp.put("service", ccode);
		resp.put("msg", msg);
		resp.send(session);
	}


	public void setX(float x) {
		position.setX( x );
	}

	@Override
	public float getX( ) {
		return position.getX( );
	}

	public void setY(float y) {
		position.setY( y );
	}

	public float getY( ) {
		return position.getY( );
	}

	public int getExist( ) {
		return exist;
	}

	public void setExist(int exist) {
		this.exist = exist;
	}

	public int getMapId( ) {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	/**
	 * Keeps mapId in step with the map; a null map leaves the old mapId in place.
	 */
	@Override
	public void setMap(VMap map) {
		super.setMap(map);
		if (map != null)
			this.mapId = map.getId( );
	}

	public boolean isSafeArea( ) {
		return isSafeArea;
	}

	/**
	 * Queues a sync only when the flag actually changes, and only for connected units.
	 */
	public void setIsSafeArea(boolean isSafeArea) {
		if (this.isSafeArea != isSafeArea) {
			this.isSafeArea = isSafeArea;
			if (isConnectUnit)
				this.addSync(new IntSync(46,
						isSafeArea ? 1 : 0, true, false));
		}
	}

	/**
	 * Others receive the location-transfer packet before the move. The safe-area flag is then
	 * recomputed at the destination, so a map must be set.
	 */
	@Override
	public void transfer(float x, float z) {
		CqPacket resp = new CqPacket((short) 3020);

		resp.put("pId", getId( ));
		resp.put("type", TransferType.LOC_TRANSFER.getValue( ));
		broadcast(resp, false);
		super.transfer(x, z);
		boolean isSafeArea = this.getMap( ).isSafeArea(x, z);
		setIsSafeArea(isSafeArea);
	}

	/**
	 * The AOI update is deferred: only posChanged is set here, and update applies it on the next
	 * tick.
	 */
	@Override
	public void setPosition(float x, float z, boolean stop, boolean sendMe) {
		position.set(x, z);
		setMoving(!stop);
		sendMove(sendMe);
		posChanged = true;
	}

	public byte getJob( ) {
		return job;
	}

	public void setJob(byte job) {
		this.job = job;
	}

	@Override
	public int getHp( ) {
		return hp;
	}

	@Override
	public int getMp( ) {
		return mp;
	}
	
	/**
	 * The order is base growth for level and job, then equipment, then the percent step, then the
	 * flat temporaryattr bonuses, which are added after the percent step.
	 */
	@Override
	public void initProperties(PropertyCalculator calc) {
		// 玩家基本属性计算
		PlayerGrowupData.enhance(calc, level, job);
		// 装备属性计算
		getEquipmentBody().enhance(calc);
		// 百分比计算
		calc.enhancePercent();
		// 加成属性计算
		enhance(calc);
	}

	/**
	 * Adds each temporaryattr slot to the battle attribute at the same index.
	 */
	@Override
	public void enhance(PropertyCalculator pc) {
		for (int i = 0; i < temporaryattr.length; i++) {
			Integer att = temporaryattr[i];
			if (att != null) {
				pc.battleAttr[i] += att;
			}
		}
	}

	/**
	 * The instance id serves as the player id, so the id and instId fields in serialize carry the
	 * same value.
	 */
	@Override
	public int getId( ) {
		return instanceId;
	}

	public String getSessionKey( ) {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/**
	 * Builds the view other clients use, starting from the equipment body's data. The 2D
	 * position's y is sent as z. States are joined by commas, so [3, 7] gives "3,7" and no states
	 * gives an empty string. stallState is true only if StallService has an active stall for this
	 * id.
	 */
	@Override
	public SubData serialize( ) {
		SubData sd = this.equipmentBody.makeSubData2( );
		sd.put("type", getType( ).getValue( ));// 类型
		sd.put("id", getId( ));// ID
		sd.put("name", getName( ));// 名字
		sd.put("x", position.x);// X
		sd.put("z", position.y);// Y
		sd.put("angle", getClientAngle());
		sd.put("instId", getInstanceId( ));
		sd.put("maxhp", maxHp);
		sd.put("hp", getHp( ));
		sd.put("maxmp", maxMp);
		sd.put("mp", getMp( ));
		sd.put("job", job);
		sd.put("level", level);
		sd.put("alive", alive ? (byte )1 : (byte )0);
		sd.put("speed", moveSpeed);
		sd.put("pkNameType", getPkNameType( ).getValue( ));
		ArrayList<SubData> list = this.buffs.getSerialize(this);
		if (list != null) {
			sd.put("buffs", list);
		}
		StringBuffer sb = new StringBuffer( );
		int[] states = objectStates.getStates( ).toArray( );
		int length = states.length;
		for (int i = 0; i < length; i++) {
			sb.append(states[i]);
			if (i != length - 1)
				sb.append(",");
		}
		sd.put("states", sb.toString( ) );
		boolean stallState = false;
		if (StallService.stallV2Map.containsKey(this.getId( ))){
			StallV2 stallV2 = StallService.stallV2Map.get(this.getId( )) ; 
			stallState = stallV2.isStall( );
		}
		sd.put("stallState", stallState);
		sd.put("battlevalue", ItemUtil.getBattleValue(this));
		sd.put("guildId", guildId);
		return sd;
	}

	/**
	 * 写入玩家自身的完整信息
	 * 
	 * @param resp
	 */
	public void toClient(CqPacket resp) {
		resp.put("accId", this.getAccountId( ));
		resp.put("id", getInstanceId( ));
		resp.put("name", getName( ));
		resp.put("serverId", ConfigData.SERVERID );
		resp.put("level", level);
		resp.put("exp", exp);
		resp.put("job", job);
		resp.put("mapId", this.getMapId( ));
		resp.put("gold", tokenManager.getCurrency(RewardType.GOLD));
		resp.put("diamond", tokenManager.getCurrency(RewardType.DIAMOND));
		resp.put("diamond_bind",
				tokenManager.getCurrency(RewardType.DIAMOND_BIND));
		resp.put("diamond_unbind",
				tokenManager.getCurrency(RewardType.DIAMOND_UNBIND));
		resp.put("sliver", tokenManager.getCurrency(RewardType.SLIVER));
		resp.put("godpoint", tokenManager.getCurrency(RewardType.GODPOINT));
		resp.put("admant", tokenManager.getCurrency(RewardType.ADMANT));
		resp.put("prestige", tokenManager.getCurrency(RewardType.PRESTIGE));
		resp.put("recharge", tokenManager.getCurrency(RewardType.RECHARGE));
		resp.put("hp", this.hp);
		resp.put("mp", this.mp);
		resp.put("maxHp", maxHp);
		resp.put("maxMp", maxMp);
		resp.put("speed", moveSpeed);
		Vector2f pos = this.getPosition( );
		resp.put("x", pos.x);
		resp.put("z", pos.y);
		resp.put("angle", this.getClientAngle( ));

		resp.put("dcmin", this.getDcMin( ));
		resp.put("dcmax", this.getDcMax( ));
		resp.put("acmin", this.getAcMin( ));
		resp.put("acmax", this.getAcMax( ));
		resp.put("mcmin", this.getMcMin( ));
		resp.put("mcmax", this.getMcMax( ));
		resp.put("macmin", this.getMacMin( ));
		resp.put("macmax", this.getMacMax( ));
		resp.put("scmin", this.getScMin( ));
		resp.put("scmax", this.getScMax( ));

		resp.put("hit", this.getHit( ));
		resp.put("dex", this.getDex( ));
		resp.put("luck", this.getLuck( ));
		resp.put("curse", this.getCurse( ));
		resp.put("magichit", this.getMagicHit( ));
		resp.put("magicdex", this.getMagicDex( ));
		resp.put("poisonDex", this.getPoisonDex( ));
		resp.put("hpRecover", this.getHpRecover( ));
		resp.put("mpRecover", this.getMpRecover( ));

		resp.put("crit", this.getCrit( ));
		resp.put("battlevalue", ItemUtil.getBattleValue(this));
		resp.put("pkvalue", pkValue);
		resp.put("pkNameType", this.getPkNameType( ).getValue( ));
		resp.put("isSafeArea", this.isSafeArea( ) ? 1 : 0);
		resp.setData(hotBar.makeSubData());
		resp.setData(gameSetting.makeSubData());

	}

	/**
	 * 写入供其他玩家查看的信息
	 * 
	 * @param resp
	 */
	public void otherPlayer(CqPacket resp) {
		resp.put("id", getInstanceId( ));
		resp.put("name", getName( ));
		resp.put("serverId", ConfigData.SERVERID );
		resp.put("level", level);
		resp.put("exp", exp);
		resp.put("job", job);
		resp.put("dcmin", this.getDcMin( ));
		resp.put("dcmax", this.getDcMax( ));
		resp.put("acmin", this.getAcMin( ));
		resp.put("acmax", this.getAcMax( ));
		resp.put("mcmin", this.getMcMin( ));
		resp.put("mcmax", this.getMcMax( ));
		resp.put("macmin", this.getMacMin( ));
		resp.put("macmax", this.getMacMax( ));
		resp.put("scmin", this.getScMin( ));
		resp.put("scmax", this.getScMax( ));
		resp.put("hit", this.getHit( ));
		resp.put("hp", this.hp);
		resp.put("mp", this.mp);
		resp.put("maxHp", maxHp);
		resp.put("maxMp", maxMp);
		resp.put("dex", this.getDex( ));
		resp.put("luck", this.getLuck( ));
		resp.put("curse", this.getCurse( ));
		resp.put("magichit", this.getMagicHit( ));
		resp.put("magicdex", this.getMagicDex( ));
		resp.put("battlevalue", ItemUtil.getBattleValue(this));
		resp.put("pkvalue", pkValue);
		resp.put("pkNameType", this.getPkNameType( ).getValue( ));
	}

	/**
	 * Does nothing for a living player, not even move them. Otherwise it marks the player alive,
	 * clears the death info, syncs the alive flag, restores full HP, runs onRelive and then moves
	 * the player with goMap.
	 */
	public void relive(int mapId, float x, float z, boolean isLogin) {
		if (!alive) {
			alive = true;
			dieInfo = null;
			addSync(new IntSync(39, 1, true, true));

			setHp(maxHp);
			onRelive( );
			goMap(mapId, x, z, isLogin);
		}
	}

	/**
	 * Duplicates are skipped by equality, so adding the same mail twice keeps a single entry.
	 */
	public void addCacheMail(Mail mail) {
		if (!cacheMail.contains(mail)) {
			cacheMail.add(mail);
		}
	}

	public void removeMail(Mail mail) {
		cacheMail.remove(mail);
	}

	/**
	 * Searches from the newest entry backward, so with duplicate ids the most recently added mail
	 * wins. Returns null when none matches.
	 */
	public Mail getMail(int mailId) {
		for (int i = cacheMail.size( ) - 1; i >= 0; i--) {
			if (cacheMail.get(i).id == mailId) {
				return cacheMail.get(i);
			}

		}
		return null;
	}

	/**
	 * Returns the live cache list, not a copy.
	 */
	public List<Mail> getMailList( ) {
		return cacheMail;
	}

	public Trade getTrade( ) {
		return trade;
	}

	public void setTrade(Trade trade) {
		this.trade = trade;
	}

	public int getPreTitle( ) {
		return preTitle;
	}

	public void setPreTitle(int preTitle) {
		this.preTitle = preTitle;
	}

	@Override
	public int getGuildId( ) {
		return guildId;
	}

	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}

	public CombatMode getCombatMode( ) {
		return combatMode;
	}

	/**
	 * The sync and the mode-change notice are sent only when the mode actually changes.
	 */
	public void setCombatMode(CombatMode combatMode) {
		if (this.combatMode != combatMode) {
			this.combatMode = combatMode;
			addSync(new IntSync(44, combatMode
					.getValue( ), false, true));
			NoticeManager.getDefault( ).notice(this,
					AnnouType.SYSTEM_CHANGEATTMODEL, combatMode);
		}
	}

	public int getPkValue( ) {
		return pkValue;
	}

	/**
	 * Package-private. A change is persisted through PlayerUtil, the name type is recomputed and
	 * the new value is synced.
	 */
	void setPkValue(int pkValue) {
		if (this.pkValue != pkValue) {
			this.pkValue = pkValue;
			PlayerUtil.savePkValue(getInstanceId( ), pkValue);
			this.calcPkNameType( );
			addSync(new IntSync(42, pkValue, true, false));
		}
	}

	public PkNameType getPkNameType( ) {
		return pkNameType;
	}

	/**
	 * For example, with yellow at 100 and red at 300: 0 or below gives GRAY while gray and WHITE
	 * otherwise; 50 gives WHITE even while gray; 150 gives YELLOW; 350 gives RED; and 150 or 350
	 * while gray gives GRAY. A sync is queued only when the type changes.
	 */
	public void calcPkNameType( ) {
		PkNameType newPkNameType = null;
		PkPointTemplate pkTemplate = DataService.pkTemplate;
		if (pkValue <= 0) {
			newPkNameType = isGrayName( ) ? PkNameType.GRAY : PkNameType.WHITE;
		} else if (pkValue < pkTemplate.getYellowPkPoint( )) {
			newPkNameType = PkNameType.WHITE;
		} else if (!isGrayName( )) {
			if (pkValue < pkTemplate.getRedPkPoint( )) {
				newPkNameType = PkNameType.YELLOW;
			} else {
				newPkNameType = PkNameType.RED;
			}
		} else {
			newPkNameType = PkNameType.GRAY;
		}
		if (newPkNameType != this.pkNameType) {
			this.pkNameType = newPkNameType;
			addSync(new IntSync(43, pkNameType
					.getValue( ), true, true));
		}
	}

	public boolean isGrayName( ) {
		return Time.currTime < grayNameEndTime;
	}

	/**
	 * False whenever this player has no guild (id 0 or below). Otherwise it compares guild ids
	 * with the friend entry found for playerid.
	 */
	public boolean isGuild(int playerid) {
		RelationService relationservice = ServiceContainer.getDefault( ).get(
				RelationService.class);
		PlayerBrief playerbrief = relationservice.getFriendById(playerid);
		if (this.getGuildId( ) <= 0) {
			return false;
		} else {
			if (this.getGuildId( ) == playerbrief.getGuildId( )) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the gray timer only if the player is not already gray and either has no PK points or
	 * is currently YELLOW. A running timer is not extended, and RED players never turn gray here.
	 */
	public void setGrayName( ) {
		if (!isGrayName( )
				&& (pkValue <= 0 || this.getPkNameType( ) == PkNameType.YELLOW)) {
			grayNameEndTime = Time.currTime
					+ DataService.pkTemplate.getGrayClearTime( );
			this.calcPkNameType( );
		}
	}

	/**
	 * A triggered relive ring ends the death handling with no drops. A WHITE victim killed by a
	 * player gives the killer PK points and raises a marquee notice. The bag is resent if anything
	 * dropped, summons are removed, and the drops are logged.
	 */
	@Override
	public void onDie(DieInfo dieInfo) {
		if (equipmentBody.tryReliveRing( ))
			return;
		PkNameType pkNameType = this.getPkNameType( );
		if (pkNameType == PkNameType.WHITE
				&& dieInfo.sourceRef.type == GameObjectType.PLAYER) {
			PlayerUtil.addPkValue(dieInfo.sourceRef.instanceId, DataService.pkTemplate
					.getKillerPkPoint( ));
			Player killer = ObjectAccessor.getPlayer(dieInfo.sourceRef.getInstanceId());
			NoticeManager.getDefault( ).notice(null,
					AnnouType.MARQUEE_PLAYER_KILLED, this, killer);
		}
		List<ItemMapObj> dropList = this.pkDrop( );
		if (dropList != null && dropList.size( ) > 0) {
			CqPacket resp = new CqPacket((short) 3009);
			resp.setData(this.getBag( ).makeSubData( ));
			resp.send(this.session);
		}
		this.removeSummon( );
		if (dropList != null && dropList.size( ) > 0) {
			int instanceId = dieInfo.sourceRef.instanceId;
			MapUnit unit = (MapUnit) ObjectAccessor
					.getGameObject(instanceId);
			StringBuilder sb = new StringBuilder( );
			for (ItemMapObj imo : dropList)
				sb.append(";" + imo.getId( ) + "|" + imo.getCount( ));
			// Removes the leading separator, so ";101|2;205|1" becomes "101|2;205|1". The list is
			// known to be non-empty at this point.
			sb.deleteCharAt(0);
			log.info("mapId[{}]killer[{}]drop[{}]", "onDie", this,
					this.getMapId( ), instanceId, sb.toString( ));

		}
	}

	/**
	 * Only while state 4 is held can a monster fail to target the player, depending on the
	 * equipment body. All other sources can always target.
	 */
	@Override
	public boolean ableTarget(CombatUnit source) {
		if (this.getObjectStates( ).hasState(4)) {
			if (source instanceof Monster) {
				return !equipmentBody.isHideToMonster(source.getId( ));
			}
		}
		return true;
	}

	/**
	 * Rates come from PK template 1. GRAY uses the white rates, and RED passes a bag rate of 100.
	 */
	public List<ItemMapObj> pkDrop( ) {
		PkPointTemplate pkpoint = (PkPointTemplate )DataService.instance
				.getTemplate(PkPointTemplate.class, 1);
		boolean ischange = false;
		List<ItemMapObj> dropList = null;
		switch (this.getPkNameType( )) {
			case WHITE :
				dropList = DropUtil.pkDrop(this, pkpoint.getWhiteDrop( ),
						pkpoint.getWhiteBagDrop( ));
				break;
			case GRAY :
				dropList = DropUtil.pkDrop(this, pkpoint.getWhiteDrop( ),
						pkpoint.getWhiteBagDrop( ));
				break;
			case RED :
				dropList = DropUtil.pkDrop(this, pkpoint.getRedDrop( ), 100);
				break;
			case YELLOW :
				dropList = DropUtil.pkDrop(this, pkpoint.getYellowDrop( ),
						pkpoint.getYellowBagDrop( ));
				break;
			default :
				break;
		}
		return dropList;
	}

	/**
	 * PEACE spares players and player-owned summons. PK allows only targets, or owners of summons,
	 * with PK points above 0. GUILD and TEAM allow any player when this player's own id is 0 or
	 * below, and otherwise only players with a different id; for summons the summon's own guild or
	 * team id decides. KILL allows all. A null target gives false, and other unit types give true
	 * in every mode except KILL.
	 */
	@Override
	public boolean canAttackByCombatMode(CombatUnit target) {
		if (target == null)
			return false;
		switch (combatMode) {
			case PEACE :
				if (target instanceof Player) {
					return false;
				}
				if (target instanceof Summon) {
					Summon s = (Summon )target;
					if (s.owner instanceof Player) {
						return false;
					}
				}
				return true;
			case PK :
				if (target instanceof Player) {
					return ((Player )target).pkValue > 0;
				}
				if (target instanceof Summon) {
					Summon s = (Summon )target;
					if (s.owner instanceof Player) {
						return ((Player )s.owner).pkValue > 0;
					}
				}
				return true;
			case GUILD :
				if (target instanceof Player) {
					if (guildId > 0) {
						return ((Player )target).guildId != guildId;
					} else {
						return true;
					}
				}
				if (target instanceof Summon) {
					Summon s = (Summon )target;
					if (s.getGuildId( ) > 0) {
						return s.getGuildId( ) != guildId;
					} else {
						return true;
					}
				}
				return true;
			case TEAM :
				if (target instanceof Player) {
					if (teamId > 0) {
						return ((Player )target).teamId != teamId;
					} else {
						return true;
					}
				}
				if (target instanceof Summon) {
					Summon s = (Summon )target;
					if (s.getTeamId( ) > 0) {
						return s.getTeamId( ) != teamId;
					} else {
						return true;
					}
				}
				return true;
			case KILL :
				return true;
			default :
				return false;
		}
	}

	public int getBantchat( ) {
		return bantchat;
	}

	public void setBantchat(int bantchat) {
		this.bantchat = bantchat;
	}

	public int getBanloggin( ) {
		return banloggin;
	}

	public void setBanloggin(int banloggin) {
		this.banloggin = banloggin;
	}

	public int getBantime( ) {
		return bantime;
	}

	public void setBantime(int bantime) {
		this.bantime = bantime;
	}

	public HotBar getHotBar() {
		return hotBar;
	}

	public void setHotBar(HotBar hotBar) {
		this.hotBar = hotBar;
	}

	public GameSetting getGameSetting() {
		return gameSetting;
	}

	public void setGameSetting(GameSetting gameSetting) {
		this.gameSetting = gameSetting;
	}
	/**
	 * Returns "stall" while this player runs an active stall, and null otherwise.
	 */
	public String  outlineCanSee(  ) 
	{
		StallV2 sv2 = StallService.stallV2Map.get( instanceId );
		boolean isStall = sv2 == null ? false : sv2.isStall();
		return isStall ? "stall" : null;
		
	}


	public int[] getTemporaryattr( ) {
		return temporaryattr;
	}


	public void setTemporaryattr(int[] temporaryattr) {
		this.temporaryattr = temporaryattr;
	}

	/**
	 * Stops movement locally and sends the move update including the player itself.
	 */
	@Override
	public void sendMoveStop() {
		this.setMoving(false);
		sendMove( true );
	}
	
}
