package com.xy.service;

import com.belrivio.StrTool;
import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.Platform;
import com.xy.account.Account;
import com.xy.account.AccountService;
import com.xy.call.CreatePlayerCall;
import com.xy.call.DeletePlayerCall;
import com.xy.call.PlayerLoginCall;
import com.xy.call.RoleListCall;
import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.def.EquipPlace;
import com.xy.def.GameConstants;
import com.xy.def.GameObjectType;
import com.xy.def.ItemType;
import com.xy.def.RewardType;
import com.xy.def.ShieldType;
import com.xy.id.IDServiceEx;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.item.bag.BagGrid;
import com.xy.log.LogDecorator;
import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.map.VMapVisitor;
import com.xy.net.CqPacket;
import com.xy.template.PlayerinitTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.util.LogUtil;
import com.xy.util.TimeUtil;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.obj.OutlinePlayer;
import com.xy.world.player.Actor;
import com.xy.world.player.ActorCacheService;
import com.xy.world.player.Player;
import com.xy.world.player.PlayerDao;
import com.xy.world.player.PlayerInit;
import com.xy.world.sync.BagGridSync;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import jif.data.Reloadable;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.jedis.JedisDAO;
import jif.net.ClientSession;
import jif.packethandler.ErrorPacketSender;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;
import jif.updater.Updatable;
import jif.util.DayListener;
import jif.util.HourListener;
import jif.util.StringUtil;
import jif.util.Time;

/**
 * Registered as an operation handler, and also as an event listener, sync updatable, reloadable
 * service and day and hour listener. Only startup performs the registrations, so none of these
 * callbacks fire before it runs.
 */
@OPHandler
public class PlayerService implements Service, EventListener, Reloadable, Updatable, DayListener, HourListener {

	private static final LogDecorator log = new LogDecorator(PlayerService.class);

	/**
	 * Persistence for player rows. createPlayer inserts through it, savePlayerData and
	 * deletePlayer update through it, and findPlayer loads through it when the player is not in
	 * memory.
	 */
	public PlayerDao dao = new PlayerDao();

	public static JedisDAO jedisDao = new JedisDAO();

	/**
	 * Account ids with GM rights, checked through isGm. In this class, godView is the only handler
	 * gated on this set.
	 */
	public static HashSet<Integer> gmAccIds = new HashSet<Integer>();
	public static String JEDIS_ACC_ID = "accountid_";

	public static boolean isGm(int accId) {
		return gmAccIds.contains(accId);
	}

	public TIntObjectHashMap<OutlinePlayer> outlinePlayers = new TIntObjectHashMap<OutlinePlayer>();

	int tmp = 0;

	/**
	 * The event types returned by getEventTypes. All of them are delivered to handleEvent, but it
	 * acts only on 603 and 507 and ignores the rest.
	 */
	protected int[] EVENTS = new int[] { 603, 604, -3, 935, 501, 903, 936, 507 };

	@Override
	public void startup() throws Exception {
		// Registers as an event listener and sync updatable before reload, then adds the day and
		// hour listeners. The GM list is loaded last.
		EventManager.getDefault().registerListener(this);
		Platform.getUpdater().addSyncUpdatable(this);
		reload();
		Time.addDayListener(this);
		Time.addHourListener(this);
		// A failure while loading the GM list is only printed, so startup still completes and
		// gmAccIds keeps whatever it already holds.
		try {
			loadGmAcc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Echoes the id and the five data strings back under the request's own code, with no player or
	 * account check.
	 */
	@OP(code = 10001)
	public void testNetPacket(CqPacket packet, ClientSession session) {
		int id = packet.getInt("id");
		String data1 = packet.getString("data1");
		String data2 = packet.getString("data2");
		String data3 = packet.getString("data3");
		String data4 = packet.getString("data4");
		String data5 = packet.getString("data5");
		CqPacket resp = new CqPacket(packet.getCCode());
		resp.put("id", id);
		resp.put("data1", data1);
		resp.put("data2", data2);
		resp.put("data3", data3);
		resp.put("data4", data4);
		resp.put("data5", data5);
		resp.send(session);
	}

	/**
	 * Returns the client's timestamp together with the server's Time.currTime under code 3027. The
	 * client's st field is read but not used.
	 */
	@OP(code = 3027)
	public void syncTime(CqPacket packet, ClientSession session) {
		int clientTime = packet.getInt("ct");
		packet.getInt("st");
		CqPacket resp = new CqPacket((short) 3027);
		resp.put("ct", clientTime);
		resp.put("st", Time.currTime);
		resp.send(session);

	}

	@OP(code = 3005)
	public void roleLogin(CqPacket packet, ClientSession session) {
		int serverId = packet.getInt("serverId");
		int userId = packet.getInt("userId");
		int roleId = packet.getInt("roleId");
		log.info("[roleLogin]pId[" + roleId + "]serverId[" + serverId + "]accId[" + userId + "]TRY");
		if (userId < 0) {
			ErrorPacketSender.sendError(session, D._T(D.login_0003));
			return;
		}
		// findPlayer(int) checks memory first and then falls back to the dao, so an offline role
		// can still be validated here.
		Player player = this.findPlayer(roleId);
		if (player == null) {
			SLog.info("RoleLogin not found player " + roleId);
			return;
		}
		Account account = (Account) session.getIdentity();
		if (account == null || player.getAccountId() != account.getId()) {
			ErrorPacketSender.sendError(session, D._T(D.login_0004));
			return;
		}
		// The ban applies only while bantime is in the future. For example, with bantime 1000 and
		// a current second of 1200, the login goes ahead.
		if (player.getBanloggin() == GameConstants.Banlogin.banLogin.ordinal()
				&& player.getBantime() > TimeUtil.getCurrentSecond()) {
			ErrorPacketSender.sendError(session, D._T(D.player_0002));
			return;
		}
		OutlinePlayer op = this.outlinePlayers.get(roleId);
		if (op != null && op.getInstanceId() != roleId) {
			String cause = op.getCause();
			ErrorPacketSender.sendError(session, cause);
			return;
		}
		// the offline stand-in (open stall) holds the role's id on the map the player goes back to
		if (op != null && op.getMap() != null) {
			op.getMap().removeObject(op);
		}

		// This lookup is memory-only, unlike the findPlayer call above. It finds a copy that is
		// still online or loaded from an earlier session.
		player = ObjectAccessor.getPlayer(roleId);
		if (player != null) {
			// When another session holds the player, logout closes that session and detaches it.
			// When there is no session, or it is this same session, the player is only unloaded
			// and saved so the session stays open for the new login.
			if (player.getSession() != null && player.getSession() != session) {
				this.logout(ObjectAccessor.getPlayer(roleId), false);
			} else {
				this.unloadPlayer(player, false);
			}
		}
		// The actual role load and entry into the world happen in PlayerLoginCall on a pool
		// thread, so this handler returns right away.
		PlayerLoginCall call = new PlayerLoginCall(session, packet);
		Platform.getThreadPool().execute(call);
	}

	/**
	 * Map visitor that keeps the living monster nearest to player, compared by squared distance.
	 * Returning true keeps the walk going over every unit. For example, living monsters at squared
	 * distances 25 and 9 leave monster set to the second one with nearest equal to 9.
	 */
	static class FindMonsterVisitor implements VMapVisitor {

		public Player player;
		public Monster monster;
		public float nearest;

		@Override
		public boolean visit(MapUnit vunit) {
			if (vunit instanceof Monster) {
				Monster m = (Monster) vunit;
				if (m.isAlive()) {
					float dis = this.player.position.distanceSquared(vunit.position);
					if (dis < this.nearest) {
						this.nearest = dis;
						this.monster = m;
					}
				}
			}
			return true;

		}

	}

	/**
	 * One visitor instance is shared by every call, so role_findMonster must reset player, monster
	 * and nearest before each walk. The shared fields also make concurrent calls interfere with
	 * each other.
	 */
	FindMonsterVisitor findMonsterVisitor = new FindMonsterVisitor();

	@OP(code = 3021)
	public void role_findMonster(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		this.findMonsterVisitor.player = player;
		this.findMonsterVisitor.monster = null;
		// Starting from Float.MAX_VALUE means any living monster on the map replaces the empty
		// result.
		this.findMonsterVisitor.nearest = Float.MAX_VALUE;
		player.getMap().visit(this.findMonsterVisitor);
		CqPacket resp = new CqPacket(packet.getCCode());
		// When no living monster was found, x and z are both sent as -1.
		resp.put("x", this.findMonsterVisitor.monster == null ? -1 : this.findMonsterVisitor.monster.getX());
		resp.put("z", this.findMonsterVisitor.monster == null ? -1 : this.findMonsterVisitor.monster.getZ());
		player.send(resp);
	}

	/**
	 * Leaving the game runs the same account logout and player disconnect path as a dropped
	 * connection.
	 */
	@OP(code = 3006)
	public void exitGame(CqPacket packet, ClientSession session) {
		this.disconnected(packet, session);
	}

	/**
	 * Forwards the whole packet to ChatServiceEx. When that service is not registered, the message
	 * is silently dropped.
	 */
	@OP(code = 3007)
	public void roleChat(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			return;
		}
		// Handlers that throw on a player that is not ready rely on the packet dispatcher to deal
		// with the IllegalArgumentException; no reply is sent from here.
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		ChatServiceEx ce = ServiceContainer.getDefault().get(ChatServiceEx.class);
		if (ce == null) {
			return;
		}
		ce.handle(packet, session);
	}

	@OP(code = 3009)
	public void getAllItem(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		resp.setData(player.getBag().makeSubData());
		resp.send(session);
	}

	/**
	 * Sorts the bag and then sends the full bag contents, because arranging can move every grid.
	 */
	@OP(code = 3040)
	public void arrangeBag(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		player.getBag().arrange();
		CqPacket resp = new CqPacket(packet.getCCode());
		resp.setData(player.getBag().makeSubData());
		resp.send(session);
		log.info("[ARRANGEBAG]PID[" + player.getInstanceId() + "]");
	}

	@OP(code = 3010)
	public void addItem(CqPacket packet, ClientSession session) {

	}

	/**
	 * Swaps two bag grids. Identical ids are ignored before the readiness check. On a successful
	 * swap, both grids are resynced with their new contents, and an empty grid is sent with -1 for
	 * its item and instance ids and false for bind.
	 */
	@OP(code = 3011)
	public void changegrid(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		int gridid0 = packet.getInt("gridId0");
		int gridid1 = packet.getInt("gridId1");
		if (gridid0 == gridid1) {
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		boolean b = player.getBag().changeGrid(gridid0, gridid1);
		if (b) {
			BagGrid grid0 = player.getBag().getGrid(gridid0);
			BagGrid grid1 = player.getBag().getGrid(gridid1);
			GameItem item0 = grid0.getItem();
			GameItem item1 = grid1.getItem();
			GameEquip equip0 = null;
			GameEquip equip1 = null;
			// Only equipment passes its GameEquip object into the sync, and other items send null
			// in that position.
			if (item0 != null && item0 instanceof GameEquip)
				equip0 = (GameEquip) item0;
			if (item1 != null && item1 instanceof GameEquip)
				equip1 = (GameEquip) item1;
			player.addSync(new BagGridSync(gridid0, item0 == null ? -1 : item0.getId(),
					item0 == null ? -1 : item0.getInstanceId(), grid0.count, equip0,
					item0 == null ? false : item0.isBind, true, false, 0));
			player.addSync(new BagGridSync(gridid1, item1 == null ? -1 : item1.getId(),
					item1 == null ? -1 : item1.getInstanceId(), grid1.count, equip1,
					item1 == null ? false : item1.isBind, true, false, 0));
			log.info("[CHANGEGRID]PID[" + player.getInstanceId() + "]" + "G0[" + gridid0 + "]" + "G1["
					+ gridid1 + "]");
		}
	}

	/**
	 * Removes the item in one grid and drops it on the map at the player's position. This is
	 * refused in a safe area, and an empty grid does nothing.
	 */
	@OP(code = 3012)
	public void discardItem(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			ErrorPacketSender.sendError(session, D._T(D.player_0001));
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		if (player.isSafeArea()) {
			player.sendFlyMsg(3004, D._T(D.player_0003));
			return;
		}
		int gridId = packet.getInt("gridId");
		BagGrid grid = player.getBag().getGrid(gridId);
		GameItem item = grid.getItem();
		if (item != null) {
			PlayerTransaction tx = player.newTransaction("discardItem");
			try {
				player.getBag().getGrid(gridId).getItem();
				// The grid is cleared inside the transaction, so an exception while building or
				// placing the ground object rolls the bag change back.
				player.getBag().clearGrid(gridId, tx, true);

				ItemMapObj itemmap = null;
				// Equipment drops as a single object that carries the item itself. Other items
				// drop by template id with grid.count and no item object.
				if (item instanceof GameEquip) {
					itemmap = new ItemMapObj(-1, item.getId(), 1, item);
				} else {
					itemmap = new ItemMapObj(-1, item.getId(), grid.count, null);
				}
				player.getMap().setDropPos(player.position.x, player.position.y, itemmap);
				player.getMap().addObject(itemmap);
				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				e.printStackTrace();
			}
			log.info("[DISCARDITEM]PID[" + player.getInstanceId() + "]" + "GRIDID[" + gridId + "]"
					+ "ITEMID[" + item.getId() + "]");
		}
	}

	/**
	 * Uses the item in a grid after checking that the player is ready and alive and that the item
	 * exists and can be used. Whatever happens, the failure replies carry the request's code.
	 */
	@OP(code = 3013)
	public void useItem(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) {
			CqPacket resp = new CqPacket(packet.getCCode());
			resp.setCode(201);
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		if (!player.isAlive())
			return;
		int gridId = packet.getInt("gridId");
		int itemId = packet.getInt("itemId");
		int instId = packet.getInt("instId");
		int num = 1;
		log.info("[USEITEM]PID[" + player.getInstanceId() + "]" + "GRIDID[" + gridId + "]" + "ITEMID["
				+ itemId + "]" + "INSTID[" + instId + "]" + "TRY");
		GameItem itemcurr = player.getBag().getGameItem(gridId, itemId, instId);
		if (itemcurr == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0033));
			return;
		}
		if (!itemcurr.isCanUse()) {
			player.sendError(packet.getCCode(), D._T(D.player_0004));
			return;
		}
		// A usenumber of 0 means the whole stack is used at once. For example, a grid holding 5 of
		// an item with usenumber 0 gives num = 5, while any other usenumber keeps num at 1.
		int isuseall = itemcurr.getTemplate().getUsenumber();
		if (isuseall == 0) {
			num = player.getBag().getGridItemCount(gridId);
		}
		// The item to use is looked up again by item id and count rather than by grid. The removal
		// below still targets the requested grid and instance.
		GameItem item = player.getBag().getGameItem(itemId, num);

		if (item != null) {
			PlayerTransaction tx = player.newTransaction("useitem");
			try {
				boolean sucess = item.use(player, num, tx);
				if (sucess) {
					// For non-stackable items (overlap 1), a per-item use count is tracked. The
					// item is removed when that count reaches 0 or below, and otherwise its grid
					// is resynced with the remaining count. Stackable items lose num units from
					// the grid.
					if (item.template.getOverLap() == 1) {// 不可以堆叠物品
						if (item.getUseCount() <= 0)
							player.getBag().removeGridGameItem(gridId, itemId, instId, 1, tx, true);
						else
							player.addSync(new BagGridSync(gridId, item.getId(), item.getInstanceId(),
									1, null, item.isBind, true, false, item.getUseCount()));
					} else {
						player.getBag().removeGridGameItem(gridId, itemId, instId, num, tx, true);
					}
					tx.commit();
					log.info("[USEITEM]PID[" + player.getInstanceId() + "]" + "GRIDID[" + gridId
							+ "]" + "ITEMID[" + itemId + "]" + "INSTID[" + instId + "]" + "USENUM["
							+ item.getUseCount() + "]OK");
					CqPacket resp = new CqPacket(packet.getCCode());
					resp.put("itemId", itemId);
					player.send(resp);
				} else {
					// When item.use reports failure, the transaction is rolled back so any partial
					// effects recorded in tx are undone, and the client gets the generic item
					// error.
					tx.rollback();
					player.sendError(packet.getCCode(), D._T(D.item_0001));
				}
			} catch (Exception e) {
				tx.rollback();
				e.printStackTrace();
				player.sendError(packet.getCCode(), D._T(D.item_0001));
			}
			return;
		}
		player.sendError(packet.getCCode(), D._T(D.npc_0033));
	}

	/**
	 * Puts an item on a hot-bar slot. Templates with quality 0 are rejected, and the player must
	 * hold at least one of the item. On success, the whole hot bar is sent back.
	 */
	@OP(code = 3014)
	public void setFastItem(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			resp.setCode(201);
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		int itemId = packet.getInt("itemId");
		int index = packet.getInt("index");
		log.info("[SETITEMQUICK]PID[" + player.getInstanceId() + "]ITEMID[" + itemId + "]INDEX["
				+ index + "]TRY");

		StditemsTemplate st = DataService.instance.getTemplate(StditemsTemplate.class, itemId);
		if (st.getQuality() == 0) {
			player.sendError(packet.getCCode(), D._T(D.hotbar_0001));
			return;
		}

		int itemCount = player.getBag().getGameItemCount(itemId);
		if (itemCount > 0) {
			boolean success = player.getHotBar().setHotBar(itemId, index);
			if (success) {
				resp.setData(player.getHotBar().makeSubData());
				player.send(resp);
			} else {
				player.sendError(packet.getCCode(), D._T(D.hotbar_0002));
			}
			return;
		}
		player.sendError(packet.getCCode(), D._T(D.npc_0033));
	}

	/**
	 * Uses one unit of an item by id from anywhere in the bag, ignoring grids and instance ids. On
	 * success, the reply carries the count of that item left in the bag.
	 */
	@OP(code = 3015)
	public void useFastItem(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			resp.setCode(201);
			return;
		}
		if (!player.isAlive())
			return;
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		int itemId = packet.getInt("itemId");
		log.info("[USEITEMQUICK]PID[" + player.getInstanceId() + "]ITEMID[" + itemId + "]TRY");
		GameItem item = player.getBag().getGameItem(itemId, 1);
		if (item != null) {
			PlayerTransaction tx = player.newTransaction("useitemQuick");
			try {
				boolean sucess = item.use(player, 1, tx);
				if (sucess) {
					if (item.template.getOverLap() == 1) {// 不可堆叠
						if (item.getUseCount() <= 0) {
							player.getBag().removeGameItemIngoreInstanceId(itemId, 1, tx, true);
						} else {
							// For a non-stackable item that still has uses left, its grid is found
							// by instance id so the sync shows the reduced use count.
							BagGrid grid = player.getBag().getbagGrid(item.getInstanceId());
							player.addSync(new BagGridSync(grid.id, item.getId(), item.getInstanceId(),
									1, null, item.isBind, true, false, item.getUseCount()));
						}
					} else {
						player.getBag().removeGameItemIngoreInstanceId(itemId, 1, tx, true);
					}
					tx.commit();
					int num = player.getBag().getGameItemCount(itemId);
					resp.put("itemId", itemId);
					resp.put("num", num);
					player.send(resp);
					log.info("[USEITEM]PID[" + player.getInstanceId() + "]ITEMID[" + itemId + "]OK");
				} else {
					tx.rollback();
					player.sendError(packet.getCCode(), D._T(D.item_0001));
				}
			} catch (Exception e) {
				tx.rollback();
				e.printStackTrace();
				player.sendError(packet.getCCode(), D._T(D.item_0001));
			}
			return;
		}
		player.sendError(packet.getCCode(), D._T(D.npc_0033));
	}

	/**
	 * Stores one shield setting: type is mapped to ShieldType and val is stored for it. The client
	 * gets a fly message with the success or failure text.
	 */
	@OP(code = 3017)
	public void gameSetting(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			resp.setCode(201);
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		int type = packet.getInt("type");
		int val = packet.getInt("val");
		ShieldType st = ShieldType.getType(type);
		boolean success = player.getGameSetting().set(st, val);
		if (success) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.sys_0009));
		} else
			player.sendFlyMsg(packet.getCCode(), D._T(D.sys_0010));
	}

	@OP(code = 3018)
	public void getUserId(CqPacket packet, ClientSession session) {

	}

	// 复活
	@OP(code = 3023)
	public void relive(CqPacket packet, ClientSession session) {
		// With relive equal to 1, the player pays the configured resurrection cost in unbound
		// diamonds and revives in place at full HP. Any other value calls relive(null, false) with
		// no cost.
		Player player = (Player) session.getClient();
		if (player == null) {
			ErrorPacketSender.sendError(session, D._T(D.player_0001));
			return;
		}
		boolean isOrirRelive = packet.getInt("relive") == 1;
		if (isOrirRelive) {
			PlayerTransaction tx = player.newTransaction("relive");
			try {
				int count = DataService.settings.getResurrectioncost();
				// The charge is committed before the transfer and revive, so a
				// NoEnoughValueException rolls back and leaves the player dead with a message.
				player.decTokenCurrency(RewardType.DIAMOND_UNBIND, count, tx, true);
				tx.commit();
				log.info("isOrirRelive[{}]mapId[{}]redToken[{}][{}]", packet.getCCode(), player,
						isOrirRelive, player.getMapId(), RewardType.DIAMOND_UNBIND.getValue(),
						count);
				player.transfer(player.getX(), player.getZ());
				player.relive(player.getMaxHp());
			} catch (NoEnoughValueException e) {
				tx.rollback();
				player.sendFlyMsg(3023, D._T(D.buy_0008));
			}
		} else {
			player.relive(null, false);
			log.info("isOrirRelive[{}]mapId[{}]", packet.getCCode(), player, isOrirRelive,
					player.getMapId());
		}
	}

	/**
	 * Pushes the units around the player to the client on request.
	 */
	@OP(code = 3024)
	public void addUnitList(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		player.pushUnits();
		log.info("[pushUnits]pid[" + player.getInstanceId() + "]");
	}

	/**
	 * Sent by the client once the map has loaded. It finishes the player's load and then sends its
	 * state.
	 */
	@OP(code = 3019)
	public void inMap(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		player.loadFinished(false);
		player.sendState();
	}

	@OP(code = 3030)
	public void getAllEquip(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			resp.setCode(201);
			return;
		}
		resp.setData(player.equipmentBody.makeSubData());
		resp.send(session);
	}

	/**
	 * Moves an equipment item from a bag grid onto the body. The checks are: item id above 0, slot
	 * value below 14, the item present in that grid and actually a GameEquip, and the template's
	 * requirement met.
	 */
	@OP(code = 3031)
	public void addEquip(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		int gridId = packet.getInt("gridId");
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instId");
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			resp.setCode(201);
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		if (itemId <= 0) {
			player.sendError(packet.getCCode(), D._T(D.equip_0001));
			return;
		}
		StditemsTemplate itemTemplate = DataService.instance.getTemplate(StditemsTemplate.class,
				itemId);
		ItemType it = ItemType.getType(itemTemplate.getStdMode());
		EquipPlace place = it.getEquipPlace();

		// Slot values of 14 and above are refused, which matches the 0 to 13 range that offEquip
		// accepts.
		if (place.getValue() >= 14) {
			player.sendError(packet.getCCode(), D._T(D.equip_0002));
			return;
		}

		GameItem item = player.getBag().getGameItem(gridId, itemId, instanceId);
		if (item == null) {
			player.sendError(packet.getCCode(), D._T(D.equip_0001));
			return;
		}

		if (!(item instanceof GameEquip)) {
			player.sendError(packet.getCCode(), D._T(D.equip_0003));
			return;
		}
		GameEquip equip = (GameEquip) item;
		// need picks the stat that needLevel is compared against: 0 is level, 1 is DcMax, 2 is
		// McMax and 3 is ScMax. Any other need value skips the requirement check.
		switch (itemTemplate.getNeed()) {
			case 0:
				if (itemTemplate.getNeedLevel() > player.getLevel()) {
					player.sendError(packet.getCCode(), D._T(D.equip_0004));
					return;
				}
				break;
			case 1:
				if (itemTemplate.getNeedLevel() > player.getDcMax()) {
					player.sendError(packet.getCCode(), D._T(D.equip_0005));
					return;
				}
				break;
			case 2:
				if (itemTemplate.getNeedLevel() > player.getMcMax()) {
					player.sendError(packet.getCCode(), D._T(D.equip_0006));
					return;
				}
				break;
			case 3:
				if (itemTemplate.getNeedLevel() > player.getScMax()) {
					player.sendError(packet.getCCode(), D._T(D.equip_0007));
					return;
				}
				break;
		}
		// Two transactions are used: tx covers taking the new item out of the bag, and tx1 covers
		// putting the replaced item back. tx is committed before the old item is handled, so a
		// failure later in the block rolls back both.
		PlayerTransaction tx = player.newTransaction("equip");
		PlayerTransaction tx1 = player.newTransaction("equipAdd");
		try {
			player.getBag().removeGridGameItem(gridId, itemId, instanceId, 1, tx, true);
			tx.commit();
			GameEquip oldEquip = player.equipmentBody.getEquipment(place.getValue());
			if (oldEquip != null) {
				// Paired slots: when the left slot is taken, the item replaces the left one only
				// if getEquipIndex reports 1 and the right slot is also full. Otherwise it targets
				// the right slot. For example, with the left slot full and the right empty, place
				// becomes CALL_RIGHT and oldEquip becomes null, so nothing is taken off.
				if (place == EquipPlace.CALL_LEFT) {
					int index = player.equipmentBody.getEquipIndex(0);// 获取第一件装备的位置
					GameEquip equipold = player.equipmentBody
							.getEquipment(EquipPlace.CALL_RIGHT.ordinal());
					if (index == 1 && equipold != null) {
						place = EquipPlace.CALL_LEFT;
						oldEquip = player.equipmentBody.getEquipment(place.getValue());
					} else {
						place = EquipPlace.CALL_RIGHT;
						oldEquip = player.equipmentBody.getEquipment(place.getValue());
					}
				} else if (place == EquipPlace.RING_LEFT) {
					int index = player.equipmentBody.getEquipIndex(1);// 获取第一件装备的位置
					GameEquip equipold = player.equipmentBody
							.getEquipment(EquipPlace.RING_RIGHT.ordinal());
					if (index == 1 && equipold != null) {
						place = EquipPlace.RING_LEFT;
						oldEquip = player.equipmentBody.getEquipment(place.getValue());
					} else {
						place = EquipPlace.RING_RIGHT;
						oldEquip = player.equipmentBody.getEquipment(place.getValue());
					}
				}
				if (oldEquip != null) { // 上一步判断会改变oldEquip的值,所以重新判断
					player.equipmentBody.unEqu(place);
					player.getBag().addGameItem(oldEquip, 1, tx1, true);
					tx1.commit();
				}
			}
			if (oldEquip != null)
				log.info("[UNEQU]PID[" + player.getInstanceId() + "]ITEMID[" + oldEquip.getId()
						+ "]");
			// Properties are refreshed after equ so that stats include the new item. The reply
			// reports place, which may have been switched to the right-hand slot above.
			player.equipmentBody.equ(equip);
			player.refreshProperties(false);
			log.info("[EQU]PID[" + player.getInstanceId() + "]ITEMID[" + equip.getId() + "]");
		} catch (Exception e) {
			e.printStackTrace();
			tx.rollback();
			tx1.rollback();
		}
		resp.put("place", place.getValue());
		resp.put("itemId", itemId);
		resp.put("instId", equip.getInstanceId());
		resp.send(session);
	}

	/**
	 * Takes equipment off one slot into the bag. At least one free bag grid is needed, place must
	 * be in 0 to 13, and an empty slot replies with code 325.
	 */
	@OP(code = 3032)
	public void offEquip(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		int place = packet.getInt("place");
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			resp.setCode(201);
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		int freeCount = player.getBag().getFreeBagCount();
		if (freeCount == 0) {
			player.sendError(packet.getCCode(), D._T(D.buy_0001));
			return;
		}
		if (place < 0 || place >= 14) {
			player.sendError(packet.getCCode(), D._T(D.equip_0002));
			return;
		}

		GameEquip equip = player.equipmentBody.getEquipment(place);
		if (equip == null) {
			resp.setCode(325, session);
			return;
		}
		PlayerTransaction tx = player.newTransaction("unEquip");
		try {
			// The bag add is committed before the body slot is cleared, so a failure in the add
			// leaves the item still equipped.
			player.getBag().addGameItem(equip, 1, tx, true);
			tx.commit();
			player.equipmentBody.unEqu(EquipPlace.getType(place));
			player.refreshProperties(false);
			log.info("[UNEQU]PID[" + player.getInstanceId() + "]ITEMID[" + equip.getId() + "]");
		} catch (Exception e) {
			e.printStackTrace();
			tx.rollback();
		}
		resp.put("place", place);
		resp.send(session);
	}

	/**
	 * Echoes the client's time together with the server's current time under code 3033.
	 */
	@OP(code = 3033)
	public void ping(CqPacket packet, ClientSession session) {
		int clientTime = packet.getInt("time");
		CqPacket resp = new CqPacket((short) 3033);
		resp.put("time", clientTime);
		resp.put("serverTime", Time.currTime);
		resp.send(session);
	}

	/**
	 * Logs the account out through AccountService using its id and key, then disconnects any
	 * player bound to the session. Either step is skipped when the session has no account or no
	 * player.
	 */
	@OP(code = 10002)
	public void disconnected(CqPacket packet, ClientSession session) {
		SLog.info("disconnected..." + session.getClientIP());
		Account account = (Account) session.getIdentity();
		if (account != null) {
			ServiceContainer.getDefault().get(AccountService.class).logout(account.getId(),
					account.getKey());
		}
		Player player = (Player) session.getClient();
		if (player != null) {
			this.disconnect(player);
		}
	}

	/**
	 * Logs the user name, channel and login type, then leaves the whole login to AccountService.
	 * The password, version and model fields are read here but not used.
	 */
	@OP(code = 3001)
	public void userLogin(CqPacket packet, ClientSession session) {
		String uname = packet.getString("uname");
		packet.getString("pwd");
		packet.getString("version");
		packet.getString("model");
		String channel = packet.getString("channel");
		String type = packet.getString("type");
		SLog.info("userLogin：uname=" + uname + ",channel=" + channel + ",type=" + type);
		AccountService accountService = ServiceContainer.getDefault().get(AccountService.class);
		accountService.accountLogin(packet, session);
	}

	/**
	 * Registration needs a phone number of exactly 11 characters after trimming and an email
	 * address containing '@'. Both are checked before AccountService creates the account.
	 */
	@OP(code = 3002)
	public void userRegister(CqPacket packet, ClientSession session) {
		String uname = packet.getString("uname");
		packet.getString("pwd");
		String version = packet.getString("version");
		packet.getString("realname");
		packet.getString("model");
		packet.getString("idcardno");
		String phone = packet.getString("phone");
		String email = packet.getString("email");
		if (phone == null || phone.trim().length() != 11) {
			ErrorPacketSender.sendError(session, D._T("手机号错误"));
			return;
		}
		if (email == null || email.contains("@") == false) {
			ErrorPacketSender.sendError(session, D._T("邮件地址错误"));
			return;
		}
		// The version string is split on '-', and its second part is read as the channel number.
		String[] strs = StringUtil.splitString(version, '-');
		String channelNo = strs[1];
		if ("CCCCWWW".equals(channelNo)) {

		}
		SLog.info("userRegist：uname=" + uname);
		AccountService accountService = ServiceContainer.getDefault().get(AccountService.class);
		accountService.accountReg(packet, session);
	}

	/**
	 * Builds the role list on a pool thread. The packet's userId must match the session account's
	 * id, and a mismatch prints a stack trace and sends a login error.
	 */
	@OP(code = 3034)
	public void getRoleList(CqPacket packet, ClientSession session) {
		packet.getInt("serverId");
		int userId = packet.getInt("userId");
		Account account = (Account) session.getIdentity();
		if (userId != account.getId()) {
			new Exception("accunt id error userId=" + userId + ",accid=" + account.getId())
					.printStackTrace();
			ErrorPacketSender.sendError(session, D._T(D.login_0003));
			return;
		}
		log.info("[ROLELIST]ACCID[" + userId + "]");
		if (userId < 0) {
			ErrorPacketSender.sendError(session, D._T(D.login_0003));
			return;
		}
		RoleListCall call = new RoleListCall(session, packet);
		Platform.getThreadPool().execute(call);

	}

	/**
	 * Role creation runs in CreatePlayerCall on a pool thread. A session with no account gets code
	 * 242 instead.
	 */
	@OP(code = 3035)
	public void creatRole(CqPacket packet, ClientSession session) {
		Account account = (Account) session.getIdentity();
		if (account != null) {
			CreatePlayerCall call = new CreatePlayerCall(session, packet);
			Platform.getThreadPool().execute(call);
		} else {
			CqPacket resp = new CqPacket();
			resp.setCode(242, session);
		}
	}

	/**
	 * Role deletion runs in DeletePlayerCall on a pool thread, and only for a session that has an
	 * account.
	 */
	@OP(code = 3037)
	public void deleteRole(CqPacket packet, ClientSession session) {
		Account account = (Account) session.getIdentity();
		if (account != null) {
			DeletePlayerCall call = new DeletePlayerCall(session, packet);
			Platform.getThreadPool().execute(call);
		} else {
			ErrorPacketSender.sendError(session, D._T(D.login_0003));
		}
	}

	@OP(code = 3038)
	public void getSkillCon(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		resp.setData(player.skillList.makeSubData());
		resp.send(session);
	}

	/**
	 * skillPlace is a list of integers separated by '|', for example "3|7|12" gives [3, 7, 12].
	 * More than five entries are refused before the layout is stored together with itemId.
	 */
	@OP(code = 3039)
	public void configSkill(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		String skillPlace = packet.getString("skillPlace");
		int[] array = StrTool.strToIntArray(skillPlace, "\\|");
		if (array.length > 5) {
			player.sendFlyMsg(packet.getCCode(), "配置信息发送错误");
			return;
		}
		int itemId = packet.getInt("itemId");
		player.skillList.setSkillPlace(array, itemId);
	}

	/**
	 * GM-only view of the map. Each player, summon and monster on the player's map except the
	 * player itself is sent as its own packet holding the serialized unit.
	 */
	@OP(code = 3190)
	public void godView(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		Objects.requireNonNull(player);
		if (!isGm(player.getAccountId())) {
			return;
		}
		player.getMap().visit(new VMapVisitor() {
			@Override
			public boolean visit(MapUnit unit) {
				if (unit.getId() == player.getId())
					return true;
				if (unit.getType() == GameObjectType.PLAYER
						|| unit.getType() == GameObjectType.SUMMON
						|| unit.getType() == GameObjectType.MONSTER) {
					CqPacket resp = new CqPacket(packet.getCCode());
					resp.put("unit", unit.serialize());
					player.send(resp);
				}
				return true;
			}
		});
	}

	/**
	 * Replies type 1 when the target id has an entry in StallService.stallV2Map and type 0
	 * otherwise.
	 */
	@OP(code = 3041)
	public void getTargetPlayerStatue(CqPacket packet, ClientSession session) {
		int targetId = packet.getInt("targetId");
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		if (!player.isReady()) {
			throw new IllegalArgumentException(
					"pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
		}
		int type = -1;
		if (StallService.stallV2Map.containsKey(targetId))
			type = 1;
		else
			type = 0;

		resp.put("type", type);
		resp.send(session);
		log.info("targetId[{}]", packet.getCCode(), player);
	}

	public static TIntObjectHashMap<ArrayList<Integer>> bcPlayer = new TIntObjectHashMap<ArrayList<Integer>>();

	public static void sendBlockChangeEmail() {
	}

	public static void loadGmAcc() throws Exception {
	}

	/**
	 * Returns the live iterator of the shared GM set, so a remove through it changes gmAccIds.
	 */
	public static Iterator<Integer> getGmAccIterator() {
		return gmAccIds.iterator();
	}

	/**
	 * Returning false keeps this service registered as an hour listener.
	 */
	@Override
	public boolean needRemoveHourListener() {
		return false;
	}

	/**
	 * Returning false keeps this service registered as a day listener.
	 */
	@Override
	public boolean needRemoveDayListener() {
		return false;
	}

	@Override
	public void hourChanged() {
	}

	protected void handleEventPlayerDeleted(int playerId) {

	}

	@Override
	public void shutdown() throws Exception {
		// Logs out every player in ObjectAccessor without a notify flag. Each logout saves the
		// player and closes its session.
		for (Player player : ObjectAccessor.players.values()) {
			logout(player, false);
		}
	}

	@Override
	public void dayChanged() {
	}

	@Override
	public boolean update() {

		return true;
	}

	@Override
	public void reload() throws Exception {
	}

	@Override
	public int[] getEventTypes() {
		return EVENTS;
	}

	/**
	 * The player variable is declared in case 603 and reused in case 507, because both cases share
	 * the switch block's scope.
	 */
	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
			case 603:
				Player player = (Player) event.source;
				this.outlinePlayers.remove(player.getInstanceId());
				break;
			// For event 507, param2 is an Integer item id, and the hot bar refreshes its entry for
			// that item.
			case 507:
				player = (Player) event.source;
				if (player != null) {
					int itemId = (Integer) event.param2;
					player.getHotBar().updateInfo(itemId);
				}
				break;
		}
	}

	/**
	 * Builds a new role with the next id from the ID_PLAYER sequence. It is initialised by
	 * PlayerInit and placed at the born coordinates of the job's PlayerinitTemplate, read as map
	 * id, x and z. For example, coordinates {1, 120, 80} give map 1 at x 120.0 and z 80.0. The
	 * role is then inserted, saved, and announced with event 935.
	 */
	public Player createPlayer(int accountId, String playerName, byte job) throws Exception {
		IDServiceEx idService = ServiceContainer.getDefault().get(IDServiceEx.class);
		int instanceId = (int) idService.getIDSequence("ID_PLAYER").getNextID();
		log.info("[CREATEROLE]ID[" + instanceId + "]ACC[" + accountId + "]NAME[]TRY");

		Player player = new Player();
		player.setInstanceId(instanceId);
		player.setName(playerName);
		player.setAccountId(accountId);
		player.setJob(job);
		Date date = new Date();
		player.setCreateTime(date);
		player.setLastLoginTime(date);
		player.setLastLogoutTime(date);

		PlayerInit.init(player);

		PlayerinitTemplate pit = DataService.instance.getTemplate(PlayerinitTemplate.class, job);
		int[] s = pit.getBornCoordinates();
		int mapId = s[0];
		float x = s[1];
		float z = s[2];

		player.setMapId(mapId);
		player.setPosition(x, z, true);
		this.dao.create(player);
		this.savePlayerData(player);
		EventManager.getDefault().fireEvent(player, 935, player);
		return player;
	}

	/**
	 * Synchronized, so saves made through this service from handler threads and pool calls do not
	 * overlap. It writes the player row and the player's warehouse, then logs a snapshot.
	 */
	public synchronized void savePlayerData(Player player) {
		this.dao.update(player);
		WareService.getInstance().saveWare(player);

		log.info("[SAVEPLAYER]ID[" + player.getInstanceId() + "]ACC[" + player.getAccountId()
				+ "]INFO[" + LogUtil.getPlayerSnapshot(player) + "]");
	}

	/**
	 * Returns the in-memory player when there is one, and otherwise loads it from the dao. Load
	 * errors are printed and give null, and a missing row is printed only when printException is
	 * true. loadIfAbsent is not read.
	 */
	public Player findPlayer(int id, boolean loadIfAbsent, boolean printException) {
		Player player = ObjectAccessor.getPlayer(id);
		if (player == null) {
			try {
				player = this.dao.loadPlayer(id);
				if (player == null && printException) {
					new Exception("player==null playerId=" + id).printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return player;
	}

	/**
	 * The name lookup always goes to the dao and never checks the in-memory players.
	 */
	public Player findPlayer(String name) {
		Player player = this.dao.loadPlayer(name);
		return player;
	}

	public Player findPlayer(int id, boolean loadIfAbsent) {
		return this.findPlayer(id, loadIfAbsent, true);
	}

	/**
	 * Quiet variant: a role missing from the database returns null without a stack trace.
	 */
	public Player findPlayer(int id) {
		return this.findPlayer(id, true, false);
	}

	public void deletePlayer(int playerId, String cause) {
		Player player = this.findPlayer(playerId, true, true);
		this.deletePlayer(player, cause);
	}

	/**
	 * Marks a role as deleted. An online copy is logged out first. A role whose cached actor has
	 * the server's probe role name is left untouched. Otherwise the actor cache entry is removed,
	 * exist is set to 0 and saved, and event 936 is fired.
	 */
	public void deletePlayer(Player player, String cause) {
		if (player != null && ObjectAccessor.getPlayer(player.getInstanceId()) != null) {
			this.logout(player, true);
		}
		if (player == null) {
			return;
		}
		int playerId = player.getInstanceId();
		int accountId = player.getAccountId();
		ActorCacheService actorService = ServiceContainer.getDefault()
				.get(ActorCacheService.class);
		if (actorService != null) {
			Actor actor = actorService.findActor(playerId);
			if (actor != null) {
				if (actor.getName().equals(CqServer.instance.probeRoleName)) {

					return;
				}
				actorService.deleteActor(actor);
			}
		}
		// Deletion only sets the exist flag and updates the row, so the role's data stays in the
		// database.
		player.setExist((byte) 0);
		this.dao.update(player);
		EventManager.getDefault().fireEvent(player, 936);
		log.info("[DELETEPLAYER]PID[" + playerId + "]ACCID[" + accountId + "]CAUSE[" + cause + "]");
	}

	/**
	 * Fires event 604 and then event 2 with the session, unloads and saves the player, and logs
	 * the online time in milliseconds since the last login. Any exception is logged and makes the
	 * result false.
	 */
	public boolean logout(Player player, boolean notify) {
		boolean result = false;
		try {
			EventManager.getDefault().fireEvent(player, 604);

			EventManager.getDefault().fireEvent(player, 2, player.getSession());

			this.unloadPlayer(player, notify);
			long ontime = System.currentTimeMillis() - player.getLastLoginTime().getTime();
			log.info("accId[{}]ip[{}]lev[{}]onTime[{}]", "logout", player,
					player.getAccountId(), player.getSession().getClientIP(), player.getLevel(),
					ontime);
			result = true;
		} catch (Exception e) {
			result = false;
			log.error(e.toString(), e);
		} finally {
			// Runs whether or not the logout succeeded. It closes the session and clears the link
			// in both directions, so later packets on that session find no player.
			if (player.getSession() != null) {
				player.getSession().close();
				player.getSession().setClient(null);
				player.setSession(null);
			}

		}
		return result;
	}

	public void unloadPlayer(Player player, boolean notify) {
		player.setLastLogoutTime(new Date());
		try {
			this.savePlayerData(player);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VMap map = player.getMap();

		player.logout();
		player.removeSummon();
		ObjectAccessor.removePlayer(player);

		ObjectAccessor.removeGameObject(player);

		// A non-null cause from outlineCanSee means the player stays visible while offline. An
		// OutlinePlayer carrying that cause is stored in outlinePlayers and placed at its own
		// position.
		String cause = player.outlineCanSee();
		if (cause != null) {
			OutlinePlayer op = new OutlinePlayer(player, cause);
			this.outlinePlayers.put(op.getInstanceId(), op);
			map.addObject(op, op.getPosition());
		}
		long ontime = System.currentTimeMillis() - player.getLastLoginTime().getTime();
		log.info("[UNLOADPLAYER]ID[" + player.getInstanceId() + "]ACC[" + player.getAccountId()
				+ "]NAME[" + player.getName() + "]INFO[" + LogUtil.getPlayerSnapshot(player) + "]"
				+ "ONTIME[" + ontime + "]");

	}

	/**
	 * Disconnecting is a logout with notify set to true.
	 */
	public void disconnect(Player player) {
		this.logout(player, true);
	}

	static class LegionHelpSyncInfo {

		public int playerInstId;
		public String id;
		public short progress;

	}

}
