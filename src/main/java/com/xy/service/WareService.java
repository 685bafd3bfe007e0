/*
 * Keeps one Ware per online player in the static cacheWareMap, keyed by player id, and moves items
 * between the player's bag and the Ware's store inside a PlayerTransaction. getWareByPlayer loads
 * or creates the Ware, and the move methods return false until it has been cached. A successful
 * move marks the Ware changed. Changed Wares are written by saveWare when event 604 arrives and by
 * shutdown for every cached entry, while event 936 drops the entry and deletes it through the DAO.
 */
package com.xy.service;

import com.xy.item.GameItem;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.item.bag.Bag;
import com.xy.item.bag.BagGrid;
import com.xy.item.ware.Ware;
import com.xy.item.ware.WareDAO;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.util.List;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.packethandler.OPHandler;
import jif.service.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 玩家仓库业务接口
 * 
 */
@OPHandler
public class WareService implements Service, EventListener {

	protected static final Logger log = LoggerFactory.getLogger(WareService.class);

	private WareDAO dao = new WareDAO();
	/** 缓存当前 在线角色的 仓库信息 */
	public static TIntObjectHashMap<Ware> cacheWareMap = new TIntObjectHashMap<>();

	private static WareService instance;

	/**
	 * Lazily creates one shared instance, with a second null check inside the class lock.
	 */
	public static WareService getInstance() {
		if (instance == null) {
			synchronized (WareService.class) {
				if (instance == null)
					instance = new WareService();
			}
		}
		return instance;
	}

	@Override
	public void startup() throws Exception {
		EventManager.getDefault().registerListener(this);
	}

	@Override
	public void shutdown() throws Exception {
		// Iterates under the map's monitor and writes only Wares flagged as changed. Returning
		// true keeps forEachValue going over every entry.
		synchronized (cacheWareMap) {
			cacheWareMap.forEachValue(new TObjectProcedure<Ware>() {
				@Override
				public boolean execute(Ware ware) {
					if (ware.isChange()) {
						dao.saveOrUpdate(ware);
					}
					return true;
				}
			});
		}
	}

	public void saveWare(Player player) {
		Ware ware = cacheWareMap.get(player.getId());
		if (ware != null && ware.isChange()) // 保存仓库信息
			dao.saveOrUpdate(ware);
	}

	/**
	 * 获取玩家的仓库信息
	 * 
	 * @param player
	 * @return
	 */
	public Ware getWareByPlayer(Player player) {
		Ware ware = cacheWareMap.get(player.getId());
		if (ware == null) {
			List<Ware> wareList = dao.getWare(player.getId());
			// More than one stored row returns null without caching, so the next call queries
			// again. An empty result creates a new Ware for the player.
			if (wareList.size() > 1)
				return null;
			if (wareList == null || wareList.size() == 0)
				ware = new Ware(player, false);
			else
				ware = wareList.get(0);

			cacheWareMap.put(player.getId(), ware); // 缓存玩家上线后的仓库信息
		}
		return ware;
	}

	/**
	 * 背包的物品转移到仓库
	 * 
	 * @param player
	 *            玩家
	 * @param itemId
	 *            物品id
	 * @param count
	 *            数量
	 * @param instanceId
	 *            物品实例id
	 * @param gridId
	 *            背包格子id
	 * @return
	 */
	public boolean moveItemToWare(int gridId, Player player, int itemId, int count, int instanceId) {

		Ware ware = cacheWareMap.get(player.getId());
		if (ware == null)
			return false;

		PlayerTransaction tx = player.newTransaction("bagToWare");
		boolean isCommit = false;
		GameItem item = null;
		try {
			// The item reference is read before removal so the same object can be added to the
			// store. A null from removeGridGameItem becomes an exception, so it rolls back with
			// the rest of the transaction.
			item = player.getBag().getGameItem(gridId, itemId, instanceId);
			if (player.getBag().removeGridGameItem(gridId, itemId, instanceId, count, tx, true) == null)
				throw new NoEnoughGameItemException();
			ware.getStore().addGameItem(item, count, tx, false);
			tx.commit();
			isCommit = true;
		} catch (Exception e) {
			log.error("[MOVE-ITEM-TO-WARE]" + e.toString());
			tx.rollback();
		}

		// Timestamps and the change flag are set only after a commit, which makes saveWare and
		// shutdown write this Ware.
		if (isCommit) {
			ware.setLastSaveTime(System.currentTimeMillis());
			ware.setChange(true);
		}
		return isCommit;
	}

	/**
	 * 仓库的物品转移到包裹
	 * 
	 * @param player
	 *            玩家
	 * @param itemId
	 *            物品id
	 * @param count
	 *            数量
	 * @param instanceId
	 *            物品实例id
	 * @param gridId
	 *            仓库格子id
	 * @return
	 */
	public boolean moveItemToBag(Player player, int itemId, int count, int instanceId, int gridId) {
		Ware ware = cacheWareMap.get(player.getId());
		if (ware == null)
			return false;

		Bag store = ware.getStore();
		// Grid bounds and the instance id are checked before any transaction is opened, and any
		// mismatch returns false with nothing changed.
		if (gridId < 0 || gridId >= store.getSize())
			return false;
		BagGrid grid = store.getGrid(gridId);
		GameItem item = grid.getItem();
		if (item == null || item.instanceId != instanceId) {
			return false;
		}

		PlayerTransaction tx = player.newTransaction("WareToBag");
		boolean isCommit = false;
		item = null;
		try {
			item = ware.getStore().getGameItem(gridId, itemId, instanceId);

			if (ware.getStore().removeGridGameItem(gridId, itemId, instanceId, count, tx, false) == null)
				throw new NoEnoughGameItemException();
			player.getBag().addGameItem(item, count, tx, true);
			tx.commit();
			isCommit = true;
		} catch (Exception e) {
			log.error("[MOVE-ITEM-TO-BAG]" + e.toString());
			tx.rollback();
		}

		if (isCommit) {
			ware.setLastFetchTime(System.currentTimeMillis());
			ware.setChange(true);
		}
		return isCommit;
	}

	@Override
	public int[] getEventTypes() {
		return new int[] { 604, 936 };
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		// On 604 the Ware is saved before it is removed from the cache. On 936 it is removed and
		// deleted without being saved.
		case 604:
			Player player = (Player) event.source;
			if(player != null) {
				saveWare(player);
				cacheWareMap.remove(player.getId());
			}
			break;
		case 936:
			player = (Player) event.source;
			if(player != null)
			if (cacheWareMap.containsKey(player.getId())) {
				Ware ware = cacheWareMap.remove(player.getId());
				dao.delete(ware);
			}
			break;
		default:
			break;
		}
	}
}
