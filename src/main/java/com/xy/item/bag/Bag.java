/*
 * Keeps a player's inventory as a list of BagGrid slots, plus an index from item id to the ids of
 * the grids holding that item. The index key -1 lists the empty grids. Additions of items with no
 * instance id (-1) first try to merge into grids already indexed under the item's template id,
 * then fill empty grids in ascending id order. Removals walk the same index. Many lookups and
 * changes hold one ReentrantLock, so these methods can call each other on the same thread. The bag
 * is saved and loaded through a versioned byte layout and is sent to clients as SubData.
 */
package com.xy.item.bag;

import com.xy.D;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemComparator;
import com.xy.item.ItemUtil;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.NoEnoughSpaceException;
import com.xy.item.PlayerTransaction;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jif.event.EventManager;
import jif.io.ByteStream;
import jif.util.RandomUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bag implements ISubData {
	private static final Logger log = LoggerFactory.getLogger(Bag.class);

	/**
	 * toDbBytes writes this value first, and fromDbBytes only reads data whose leading int equals
	 * 1; any other value leaves the bag as it was.
	 */
	private final int version = 1;

	/** 包裹个数 */
	public static final int BAG_COUNT = 2;
	
	/** 道具包 */
	public static final int BAG_TYPE_ITEM = 0;
	/** 任务包 */
	public static final int BAG_TYPE_QUEST = 1;
	
	/**
	 * One comparator serves every bag. In arrange it both orders the items and decides which items
	 * form one stack, since items that compare equal merge into one TreeMap entry.
	 */
	private static final ItemComparator comparator = new ItemComparator();

	/** 背包所属玩家 */
	protected Player owner;

	/** 背包规格 */
	protected int size;
	/** 背包扩展格子数量 */
	protected int addedSize;
	
	/** 所有格子 */
	public List<BagGrid> grids;
	
	/** 背包锁 */
	protected Lock lock = new ReentrantLock();
	/** 格子数量锁 */
	protected boolean sizeLocked;

	/** 道具索引 */
	protected Map<Integer, Set<Integer>> indexes = new TreeMap<Integer, Set<Integer>>();

	/** 背包格子数量上限 */
	protected static int sizeLimit = 200;

	/** 上次存放道具失败后未存放下来的剩余数量 */
	public transient int remainCountOnLastFail;

	/**
	 * 构造函数，不初始化格子
	 */
	public Bag(Player owner) {
		// grids stays null and the index stays empty, so grids must be built, for example by
		// fromDbBytes, before any grid is accessed.
		this.owner = owner;
	}

	/**
	 * 构造函数
	 * 
	 * @param owner
	 *            背包所属玩家
	 * @param size
	 *            背包大小
	 * @param addedSize
	 *            背包扩展大小
	 */
	public Bag(Player owner, int size, int addedSize) {
		this.owner = owner;
		this.size = size;
		this.addedSize = addedSize;

		initGrids();
	}

	/**
	 * The type argument is not read, and owner stays unset.
	 */
	public Bag(int size, int addedSize,int type) {
		this.size = size;
		this.addedSize = addedSize;

		initGrids();
	}
	
	/**
	 * 初始化所有格子
	 */
	protected void initGrids() {
		// Each grid's id equals its list position, from 0 to getSize()-1, and every new grid is
		// registered under key -1, the index entry for empty grids.
		grids = new ArrayList<BagGrid>(getSize());
		for (int i = 0; i < getSize(); i++) {
			final BagGrid grid = new BagGrid(i,this);
			grids.add(grid);
			addIndex(-1, grid.id);
		}
	}

	public boolean isSizeLocked() {
		return sizeLocked;
	}

	public void lockSize() {
		sizeLocked = true;
	}

	public void unlockSize() {
		sizeLocked = false;
	}

	public List<BagGrid> getGrids() {
		return grids;
	}

	/**
	 * 将对应道具ID的格子ID添加到索引表
	 * 
	 * @param itemId
	 * @param gridId
	 */
	protected void addIndex(int itemId, int gridId) {
		// The per-item TreeSet is created on first use. It keeps grid ids ascending, which is the
		// order the add and remove loops visit grids in, and it ignores a duplicate id.
		Set<Integer> gs = indexes.get(itemId);
		if (gs == null) {
			gs = new TreeSet<Integer>();
			indexes.put(itemId, gs);
		}

		gs.add(gridId);
	}

	/**
	 * 将对应道具ID的格子ID从索引表中移除
	 * 
	 * @param itemId
	 * @param gridId
	 */
	protected void removeIndex(int itemId, int gridId) {
		// When the last grid id leaves a set, the key stays with a null value instead of being
		// removed. So getIndexSet returns null both for unknown items and for items that ran out,
		// and addIndex treats that null as absent and makes a fresh set.
		Set<Integer> gs = indexes.get(itemId);
		if (gs != null) {
			gs.remove(gridId);
			if (gs.isEmpty()) {
				indexes.put(itemId, null);
			}
		}
	}

	/**
	 * 返回背包大小和扩展格子大小总和
	 * 
	 * @return
	 */
	public int getSize() {
		// This is the total usable grid count; for example, size 40 plus addedSize 10 gives 50
		// grids, indexed 0 to 49.
		return (size + addedSize);
	}

	/**
	 * 返回扩展大小
	 * 
	 * @return
	 */
	public int getAddedSize() {
		return addedSize;
	}

	/**
	 * 整理背包
	 * 
	 * @return
	 */
	public boolean arrange() {
		/**
		 * 1.将所有道具整理统计; 2.封锁背包;
		 * 3.清空背包，将整理后的道具，按类型整理顺序清空背包
		 */
		lock.lock();
		// The method returns false before changing anything if any grid has non-empty entities or
		// if the tally throws. Only after that are all grids emptied and refilled.
		try {
			// 将道具整理顺序后统计
			Map<GameItem, Integer> tmp = new TreeMap<GameItem, Integer>(
					Bag.comparator);
			try {
				for (BagGrid grid : this.grids) {
					if(grid.entities !=null && grid.entities.size()>0){
						return false;
					}
					if (grid.item == null || grid.count <= 0)
						continue;
					
					// The grid's count is added to an existing stack, and the remove-then-put
					// keeps the entry under this grid's item object. For example, grids holding 3
					// and 5 of items the comparator treats as equal give one entry of 8.
					Integer value = tmp.get(grid.item);
					if (value != null) {
						tmp.remove(grid.item);
						tmp.put(grid.item, value + grid.count);
					} else {
						tmp.put(grid.item, grid.count);
					}
				}
			} catch (Exception e) {
				return false;
			}

			// 清空背包
			this.indexes.clear();
			for (BagGrid grid : this.grids) {
				grid.item = null;
				grid.count = 0;
				addIndex(-1, grid.id);
			}

			// 重新将道具加入背包
			Iterator<Map.Entry<GameItem, Integer>> ite = tmp.entrySet()
					.iterator();
			while (ite.hasNext()) {
				Map.Entry<GameItem, Integer> entry = ite.next();
				// addGameItem0 takes the same ReentrantLock again, which this thread already
				// holds, and places each tally with no transaction or notification.
				addGameItem0(entry.getKey(), entry.getValue());
			}
		} finally {
			lock.unlock();
		}

		return true;
	}

	/**
	 * 获取指定ID的道具的所有格子ID
	 * 
	 * @param itemId
	 * @return
	 */
	protected Set<Integer> getIndexSet(int itemId) {
		return indexes.get(itemId);
	}

	/**
	 * 获取背包内空格子数量
	 * 
	 * @return
	 */
	public int getFreeBagCount() {
		// Empty grids are counted by scanning the list with isEmpty, not by reading the -1 index
		// set.
		lock.lock();
		try {
			int count = 0;
			for (BagGrid grid : grids) {
				if (grid.isEmpty())
					count++;
			}
			return count;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 添加物品时判断 背包剩余空间加上该物品的剩余空间是否可以容纳该物品
	 * @param itemId
	 * @param num
	 * @return
	 */
	public boolean capacityIsEnough(int itemId,int num){
		int freeGrid = getFreeBagCount();
		// A temporary item is created only to read the template's overlap limit.
		GameItem item = ItemUtil.createGameItem(itemId);
		int iCount = 0;
		iCount = getGameItemCount(itemId);
		
		int limit = item.getTemplate().getOverLap();
		if(iCount > 0){
			// Stacks already held count as reclaimable space. For example, with limit 10, 15 held
			// and 7 to add: the 15 occupy 2 grids, which are added to the free count, and the
			// total of 22 needs 3 grids. With 1 free grid, 1 + 2 = 3 is enough and true is
			// returned.
			freeGrid += iCount%limit==0 ? iCount/limit:iCount/limit+1;
		}
		int needGrid = (iCount+num)%limit==0 ? (iCount+num)/limit:(iCount+num)/limit+1;
		if(needGrid > freeGrid){
			return false;
		}
		return true;
	}

	/**
	 * 移除背包内指定ID的道具，忽略实例ID
	 * 
	 * @param itemId
	 * @param count
	 * @param tx
	 *            交易流水
	 * @return
	 * @throws NoEnoughGameItemException
	 */
	public GameItem removeGameItemIngoreInstanceId(int itemId, int count,
			PlayerTransaction tx, boolean notify)
			throws NoEnoughGameItemException {
		GameItem itemResult = null;

		// 枷锁
		lock.lock();
		try {
			/**
			 * 移除策略为：遍历该种物品的所有格子，尽量多减数量，直到删除成功为止!!!
			 */

			Set<Integer> set = getIndexSet(itemId);
			// When no grid holds this id, the result is null without throwing, the same result as
			// an incomplete removal.
			if (set == null)
				return null;

			BagGrid grid;
			int all = count;
			// Grids are visited in ascending id order, and each one gives up as much as it can;
			// all tracks the amount still to remove. If the grids together hold less than count,
			// the loop ends with all above zero and null is returned. Amounts already removed are
			// not put back here.
			for (int gridId : set) {
				// 获取格子
				grid = grids.get(gridId);

				// 移除道具
				int v = grid.removeGameItem(itemId, grid.item.getInstanceId(),
						all, tx,notify);
				all -= v;
				if (all == 0) {
					itemResult = grid.item;
					break;
				}
			}
		} catch(Exception ex) {
			// Only NoEnoughGameItemException reaches the caller; any other exception is logged and
			// becomes a null result.
			if(ex instanceof NoEnoughGameItemException)
				throw (NoEnoughGameItemException) ex;
			
			log.error(ex.toString());
		}finally {
			lock.unlock();
		}

		return itemResult;
	}

	/**
	 * 移除给定ID和实例ID的道具
	 * 
	 * @param id
	 * @param count
	 * @param tx
	 *            交易流水
	 * @return
	 */
	public GameItem removeGameItem(int itemId, int instanceId, int count,
			PlayerTransaction tx, boolean notify) {
		GameItem itemResult = null;

		// 枷锁
		lock.lock();
		try {
			/**
			 * 移除策略为：遍历该种物品的所有格子，优先选择数量最小的格子
			 */

			Set<Integer> set = getIndexSet(itemId);
			if (set == null)
				return null;

			BagGrid grid;
			int all = count;

			// The grid with the smallest count is drained first, and the strict comparison keeps
			// the lowest id on ties. For example, with grid 3 holding 5 and grid 4 holding 2,
			// removing 4 takes 2 from grid 4, then the other 2 from grid 3. A grid holding 9999 or
			// more is never picked here, but the second loop still reaches it.
			int selGridId = -1;
			int minCount = 9999;
			for (int gridId : set) {
				grid = grids.get(gridId);
				if (grid.count < minCount) {
					minCount = grid.count;
					selGridId = gridId;
				}
			}

			// 优先移除指定格子
			if (selGridId != -1) {
				grid = grids.get(selGridId);

				int v = 0;
				// An instanceId of -1 means any instance, so each grid is asked to remove its own
				// item's instance id.
				if (instanceId == -1)
					v = grid.removeGameItem(itemId, grid.item.getInstanceId(),
							all, tx,notify);
				else
					v = grid.removeGameItem(itemId, instanceId, all, tx,notify);
				all -= v;

				if (all == 0) {
					itemResult = grid.item;
					return itemResult;
				}
			}
			// The remaining grids are visited in ascending id order, skipping the grid already
			// drained above.
			for (int gridId : set) {
				if (selGridId == gridId)
					continue;

				// 获取格子
				grid = grids.get(gridId);

				int v = 0;
				if (instanceId == -1)
					v = grid.removeGameItem(itemId, grid.item.getInstanceId(),
							all, tx,notify);
				else
					v = grid.removeGameItem(itemId, instanceId, all, tx,notify);
				all -= v;

				if (all == 0) {
					itemResult = grid.item;
					return itemResult;
				}
			}

			// This is reached when the grids held less than count, so the result is null.
			return itemResult;
		} catch (Exception e) {
			log.error(e.toString());
		}finally {
			lock.unlock();
		}
		
		return null;
	}

	/**
	 * 将给定道具添加到背包
	 * 
	 * @param item
	 * @param count
	 * @return
	 * @throws NoEnoughSpaceException
	 */
	public void addGameItemComplete(GameItem item, int count,PlayerTransaction tx, boolean notify) throws NoEnoughSpaceException {
		lock.lock();
		try {
			/**
			 * 添加道具策略: 遍历该种物品的所有格子，优先选择
			 */
			Set<Integer> set = null;
			BagGrid grid = null;
			int all = count;

			// 如果是临时品 尝试合并或直接添加
			if (item.getInstanceId() == -1) {
				// 依次尝试添加到该道具的所有格子内
				set = getIndexSet(item.getTemplate().getId());
				if (set != null) {
					for (int gridId : set) {
						// 获取格子
						grid = grids.get(gridId);
						// 尝试添加道具
						int v = grid.addGameItem(item, all, tx,notify);
						all -= v;
						if (all == 0) {
							// 店品已如数添加到背包
							return;
						}
					}
				}
			}
			// 如果添加实例品 或 临时品尝试合并失败则尝试添加到空格子
			set = getIndexSet(-1);
			if (set != null) {
				for (int gridId : set) {
					// 获取格子
					grid = grids.get(gridId);

					// 尝试添加道具
					int v = grid.addGameItem(item, all, tx,notify);
					all -= v;
					if (all == 0) {
						return;
					}
				}
			}
			// Grids filled before this point keep their items; the exception only reports that
			// count did not fit entirely.
			throw new NoEnoughSpaceException();
		} catch (Exception ex) {
			// Only NoEnoughSpaceException propagates; other failures are logged and the method
			// returns normally.
			if(ex instanceof  NoEnoughSpaceException){
				throw (NoEnoughSpaceException)ex;
			}
			log.error(ex.toString());
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * 临时加物品的时候使用
	 * @param item
	 * @param count
	 * @return
	 */
	protected boolean addGameItem0(GameItem item, int count){
		// This uses the same two passes as addGameItemComplete, but calls BagGrid.addGameItem0
		// with no transaction or notification. A shortfall is reported as false instead of
		// throwing. arrange uses this method to refill the bag.
		lock.lock();
		try {
			/**
			 * 添加道具策略: 遍历该种物品的所有格子，优先选择
			 */
			Set<Integer> set = null;
			BagGrid grid = null;
			int all = count;

			// 如果是临时品 尝试合并或直接添加
			if (item.getInstanceId() == -1) {
				// 依次尝试添加到该道具的所有格子内
				set = getIndexSet(item.getTemplate().getId());
				if (set != null) {
					for (int gridId : set) {
						// 获取格子
						grid = grids.get(gridId);
						// 尝试添加道具
						int v = grid.addGameItem0(item, all);
						all -= v;
						if (all == 0) {
							// 店品已如数添加到背包
							return true;
						}
					}
				}
			}
			// 如果添加实例品 或 临时品尝试合并失败则尝试添加到空格子
			set = getIndexSet(-1);
			if (set != null) {
				for (int gridId : set) {
					// 获取格子
					grid = grids.get(gridId);

					// 尝试添加道具
					int v = grid.addGameItem0(item, all);
					all -= v;
					if (all == 0) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			log.error(e.toString());
		}finally {
			lock.unlock();
		}
		return false;
	}

	/**
	 * 将给定道具添加到背包
	 * 
	 * @param item
	 * @param count
	 * @return
	 */
	public boolean addGameItem(GameItem item, int count,
			PlayerTransaction tx, boolean notify) {
		// By default the owner is told when the bag is full.
		return this.addGameItem(item, count, tx, notify, true);
	}

	/**
	 * 将给定道具添加到背包
	 * 
	 * @param item
	 * @param count
	 * @return
	 */
	public boolean addGameItem(GameItem item, int count,
			PlayerTransaction tx, boolean notify, boolean fullNotify) {
		// 枷锁
		lock.lock();

		// all is declared outside the try so the leftover count is still available on the failure
		// path below.
		int all = count;
		try {
			/**
			 * 添加道具策略: 遍历该种物品的所有格子，优先选择
			 */
			Set<Integer> set = null;
			BagGrid grid = null;

			// 如果是临时品 尝试合并或直接添加
			if (item.getInstanceId() == -1) {
				// 依次尝试添加到该道具的所有格子内
				set = getIndexSet(item.getTemplate().getId());
				if (set != null) {
					for (int gridId : set) {
						// 获取格子
						grid = grids.get(gridId);

						// 尝试添加道具
						int v = grid.addGameItem(item, all, tx,notify);
						all -= v;
						if (all == 0) {
							// 店品已如数添加到背包
							return true;
						}
					}
				}
			}
			// 如果添加实例品 或 临时品尝试合并失败则尝试添加到空格子
			set = getIndexSet(-1);
			if (set != null) {
				for (int gridId : set) {
					// 获取格子
					grid = grids.get(gridId);

					// 尝试添加道具
					int v = grid.addGameItem(item, all, tx,notify);
					all -= v;
					if (all == 0) {
						return true;
					}
				}
			}

			// 提示背包已满
			if (fullNotify)
				owner.sendError(0, D._T(D.buy_0001));
		} catch (Exception ex) {
			log.error(ex.toString());
		} finally {
			lock.unlock();
		}

		// On every false return, including after an exception, this is set to the amount not
		// placed; for example, adding 12 with room for 9 leaves 3. A true return leaves the
		// previous value untouched.
		remainCountOnLastFail = all;
		return false;
	}

	/**
	 * 取得编号为ID格子
	 * 
	 * @param id
	 * @return
	 */
	public BagGrid getGrid(int index) {
		// index is a list position, which changeGrid keeps equal to the grid's id; an out-of-range
		// value throws IndexOutOfBoundsException.
		return grids.get(index);
	}

	/**
	 * 移除一个格子中的一个实例品
	 * 
	 * @param itemId
	 * @param instanceId
	 * @param tx
	 * @return
	 */
	public BagGrid removeGameItemInstance(int itemId, int instanceId,
			PlayerTransaction tx, boolean notify) {
		lock.lock();

		try {
			// A -1 instance id raises IllegalArgumentException, which the catch below logs, so the
			// caller gets null.
			if (instanceId == -1)
				throw new IllegalArgumentException();

			// 移除实例品
			for (BagGrid grid : grids) {
				// Every grid is scanned in list order, stopping at the first one that gave up
				// exactly one unit.
				int count = grid.removeGameItem(itemId, instanceId, 1, tx,notify);
				if (count == 1)
					return grid;
			}
		} catch (Exception e) {
			log.error(e.toString());
		} finally {
			lock.unlock();
		}

		return null;
	}

	/**
	 * 移除一个格子中的指定数量道具
	 * 
	 * @param itemId
	 * @param instanceId
	 * @param count
	 * @param tx
	 * @return
	 */
	public BagGrid removeGameItemInOneGrid(int itemId, int instanceId,
			int count, PlayerTransaction tx, boolean notify) {
		lock.lock();

		try {
			// 移除一个格子
			for (BagGrid grid : grids) {
				// Only a grid that yields the whole count counts as a success, and the first such
				// grid in list order is returned.
				int c = grid.removeGameItem(itemId, instanceId, count, tx,notify);
				if (c == count)
					return grid;
			}
		} catch (Exception e) {
			log.error(e.toString());
		} finally {
			lock.unlock();
		}

		return null;
	}

	/**
	 * 移除指定格子中的指定数量道具
	 * 
	 * @param gridId
	 * @param itemId
	 * @param instanceId
	 * @param count
	 * @param tx
	 * @return
	 */
	public BagGrid removeGridGameItem(int gridId, int itemId, int instanceId,
			int count, PlayerTransaction tx, boolean notify) {
		lock.lock();
		
		try {
			// gridId -1 means any grid and is passed to removeGameItemInOneGrid, which takes the
			// lock again while this call still holds it.
			if (gridId == -1)
				return removeGameItemInOneGrid(itemId, instanceId, count, tx,notify);
			else if (gridId >= 0 && gridId < getSize()) {
				BagGrid grid = grids.get(gridId);
				int c = grid.removeGameItem(itemId, instanceId, count, tx,notify);
				// A partial removal from the named grid returns null.
				return (c == count ? grid : null);
			} else {
				return null;
			}
			
		} catch (Exception e) {
			log.error(e.toString());
		} finally {
			lock.unlock();
		}
		
		return null;
	}
	
	/**
	 * 清空指定格子内的所有物品
	 * @param gridId
	 * @param tx
	 * @return 操作的格子
	 */
	public BagGrid clearGrid(int gridId, PlayerTransaction tx, boolean notify) {
		lock.lock();

		try {
			// Out-of-range ids return null instead of throwing.
			if (gridId < 0 || gridId >= getSize()) {
				return null;
			}
			
			BagGrid grid = grids.get(gridId);
			grid.clear(tx,notify);
			
			return grid;
		} catch (Exception e) {
			log.error(e.toString());
		} finally {
			lock.unlock();
		}

		return null;
	}

	/**
	 * 将一个格子内的指定道具移动到空格子
	 * 
	 * @param gridId
	 * @param itemId
	 * @param count
	 * @return
	 * @throws NoEnoughSpaceException
	 */
	public ChangedItem[] splitGridGameItem(int gridId, int itemId, int count)
			throws NoEnoughSpaceException {
		lock.lock();

		try {
			// 检查格子ID范围
			if (gridId < 0 || gridId >= getSize()) {
				// A bad grid id throws an unchecked exception, which is not caught here and
				// reaches the caller.
				throw new RuntimeException();
			}
			BagGrid newGrid = null;
			// The first empty grid in list order receives the split-off part; if none exists,
			// nothing is split.
			for (BagGrid grid : grids) {
				// 查找空格子
				if (grid.isEmpty()) {
					newGrid = grid;
					break;
				}
			}
			if (newGrid == null)
				throw new NoEnoughSpaceException();

			// 移除旧格子道具
			BagGrid grid = grids.get(gridId);
			// Taking the part out with split and placing it with addGameItem0 happens under one
			// lock, with no transaction or notification. Both touched grids are returned as
			// changed items.
			GameItem item = grid.split(itemId, count);
			newGrid.addGameItem0(item, count);

			ChangedItem[] ret = new ChangedItem[2];
			ret[0] = new BagChangedItem(grid, 0);
			ret[1] = new BagChangedItem(newGrid, 0);
			return ret;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 获取指定道具的数量
	 * 
	 * @param itemId
	 * @return
	 */
	public int getGameItemCount(int itemId) {
		// Counts are summed across all grids whose item has this template id, and the scan runs
		// without taking the lock.
		int total = 0;
		for (BagGrid g : grids) {
			if (g.item != null && g.item.getTemplate().getId() == itemId)
				total += g.count;
		}

		return total;
	}
	
	public int getGameItemCount(int itemId, int instanceId) {
		int total = 0;
		for (BagGrid g : grids) {
			// The instance id must match as well, so -1 counts only items that have no instance
			// id.
			if (g.item != null && g.item.getTemplate().getId() == itemId && g.item.getInstanceId() == instanceId)
				total += g.count;
		}

		return total;
	}

	public int getGridItemCount(int gridId) {
		int num = 0;
		// The grid is found by its id field, not by position; an empty or missing grid yields 0.
		for (BagGrid g : grids) {
			if (g.item != null && g.id == gridId) {
				num = g.count;
				break;
			}
		}
		return num;
	}

	/**
	 * 获取指定道具
	 * 
	 * @param itemId
	 * @return
	 */
	public GameItem getGameItem(int itemId) {
		lock.lock();
		try {
			for (BagGrid g : grids) {
				// The first match in list order is returned.
				if (g.item != null && g.item.getTemplate().getId() == itemId) {
					return g.item;
				}
			}
		} finally {
			lock.unlock();
		}
		return null;
	}

	/**
	 * Only the instance id is matched, so -1 returns the first grid holding any item without an
	 * instance id.
	 */
	public BagGrid getbagGrid(int InstanceId) {
		lock.lock();
		try {
			for (BagGrid g : grids) {
				if (g.item != null && g.item.getInstanceId()==InstanceId) {
					return g;
				}
			}
		} finally {
			lock.unlock();
		}
		return null;
	}
	/**
	 * 获取指定道具
	 * 
	 * @param itemId
	 * @param count
	 * @return
	 */
	public GameItem getGameItem(int itemId, int count) {
		int tmpCount = 0;
		lock.lock();
		try {
			// Matching grids add to a running total in list order, and the item of the grid where
			// the total first reaches count is returned. For example, grids of 3 and 4 with count
			// 5 return the second grid's item. A count of 0 or less returns the first match, and
			// null means the bag holds fewer than count.
			for (BagGrid g : grids) {
				if (g.item != null && g.item.getTemplate().getId() == itemId) {
					tmpCount += g.count;
					if (count <= 0 || tmpCount >= count) {
						return g.item;
					}
				}
			}
			return null;
		} finally {
			lock.unlock();
		}
	}
	
	public GameItem getGameItem(int gridId, int itemId, int instanceId) {
		lock.lock();
		try {
			BagGrid grid = null;
			// -1 searches all grids for the first match; any other id checks only that grid, and
			// an out-of-range id gives null.
			if (gridId == -1) {
				for (BagGrid g : grids) {
					if (g.item != null && g.item.getInstanceId() == instanceId
							&& g.item.getTemplate().getId() == itemId) {
						grid = g;
						break;
					}
				}
			} else {
				if (gridId < 0 || gridId >= getSize())
					return null;
				
				BagGrid g = grids.get(gridId);
				if (g.item != null && g.item.getInstanceId() == instanceId && g.item.getTemplate().getId() == itemId)
					grid = g;
			}
			
			if (grid == null)
				return null;
			
			return grid.item;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 获取指定id和实例id的道具
	 * 
	 * @param itemId
	 * @param instanceId
	 * @return
	 */
	public GameItem getGameItemByInstanceId(int itemId, int instanceId) {
		lock.lock();
		try {
			BagGrid grid = null;
			for (BagGrid g : grids) {
				if (g.item != null && g.item.getInstanceId() == instanceId && g.item.getTemplate().getId() == itemId) {
					grid = g;
					break;
				}
			}
			
			if (grid != null)
				return grid.item;
			
			return null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 校验背包扩展格数，超出上限或无新增时直接返回
	 * 
	 * @param count
	 */
	public void extend(int count, boolean isAddedSize) {
		lock.lock();
		try {
			// count is first raised by addedSize, so with isAddedSize the total checked is size +
			// addedSize + count. For example, 50 + 10 + 5 = 65 is below the limit of 200, and c
			// comes back to the original 5.
			count += addedSize;
			int totalSize = this.getSize();
			if (isAddedSize) {
				totalSize = this.size + count;
			} else
				totalSize = this.addedSize + count;

			if (totalSize >= Bag.sizeLimit)
				return;

			int c = 0;
			if (isAddedSize)
				c = count - this.addedSize;
			else
				c = count - this.size;

			if (c <= 0)
				return;
			totalSize = this.getSize();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 加锁
	 */
	void lock() {
		// This lets other classes in this package hold the bag's lock across several calls. Each
		// lock() needs a matching unlock(), since the ReentrantLock counts nested holds.
		lock.lock();
	}

	/**
	 * 释放锁
	 */
	void unlock() {
		lock.unlock();
	}

	protected void notifyItemAdded(int gridId, int itemId, int instId,
			int count, boolean bind, String cause, boolean notify) {
		
		// The change is logged with the owner and account ids, the owner is told, and event 507 is
		// posted with 0 as its third argument; notifyItemRemoved passes -1 there instead.
		log.info("[GETITEM]ID["+owner.getInstanceId()+"]ACC["+owner.getAccountId()+"]INFO[ITM("+itemId+","+instId+","+count+")]CAUSE["+cause+"]");
		owner.itemAdded(gridId, itemId, instId, count, bind, notify);
		EventManager.getDefault().postEvent(owner, 507, 0, itemId, count);
	}

	protected void notifyItemRemoved(int gridId, int itemId, int instId,
			int count, boolean bind, String cause, boolean notify) {
		
		log.info("[REMOVEITEM]ID["+owner.getInstanceId()+"]ACC["+owner.getAccountId()+"]INFO[ITM("+itemId+","+instId+","+count+")]CAUSE["+cause+"]");
		owner.itemRemoved(gridId, itemId, instId, count, bind, notify);
		EventManager.getDefault().postEvent(owner, 507, -1, itemId, count);
	}

	/**
	 * Builds a bag with the same owner and sizes, then copies each grid's item reference and
	 * count, so both bags share the same GameItem objects. Occupied grids move from the -1 index
	 * entry to their item's getId value.
	 */
	@Override
	public Bag clone() {
		// 创建克隆品
		Bag clone = new Bag(this.owner, this.size, this.addedSize);

		// 复制所有格子数量和道具
		int count = this.grids.size();
		for (int i = 0; i < count; i++) {
			BagGrid cloneBg = clone.grids.get(i);
			BagGrid bg = this.grids.get(i);

			cloneBg.item = bg.item;
			cloneBg.count = bg.count;
			if (bg.item != null) {
				clone.removeIndex(-1, i);
				clone.addIndex(bg.item.getId(), i);
			}
		}

		return clone;
	}

	/**
	 * Each occupied grid is emptied through removeGridGameItem, using the grid's own ids and full
	 * count; each of those calls takes the lock itself.
	 */
	public void clear(PlayerTransaction tx, boolean notify) {
		for (BagGrid grid : this.grids) {
			if(grid!=null&&grid.item != null)
				removeGridGameItem(grid.id,grid.item.getTemplate().getId(),grid.item.getInstanceId(),grid.count, tx, notify);
		}
	}

	/**
	 * 更换格子
	 * 
	 * @param gridId0
	 * @param gridId1
	 * @return
	 */
	public boolean changeGrid(int gridId0, int gridId1) {
		// 将该格子ID改变
		if (gridId0 == gridId1)
			return false;

		lock.lock();
		try {

			// Out-of-range ids throw here, and the catch prints the trace so the method returns
			// false.
			BagGrid grid0 = grids.get(gridId0);
			BagGrid grid1 = grids.get(gridId1);

			GameItem item0 = grid0.getItem();
			GameItem item1 = grid1.getItem();

			if (item0 != null) {

				int gridTmp = grid0.id;

				// The BagGrid objects trade both places and ids, so grids.get(i).id stays equal to
				// i.
				grids.set(gridId0, grid1);
				grids.set(gridId1, grid0);
				grid0.id = grid1.id;
				grid1.id = gridTmp;

				// The index is updated only when the source grid holds an item; swapping from an
				// empty grid changes nothing and still returns true. Moving into an empty grid
				// hands its place in the set of free grids (-1) to the source grid.
				removeIndex(item0.getId(), gridId0);
				if (item1 != null) {
					removeIndex(item1.getId(), gridId1);
					addIndex(item1.getId(), gridId0);
				} else {
					removeIndex(-1, gridId1);
					addIndex(-1, gridId0);
				}

				addIndex(item0.getId(), gridId1);
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			lock.unlock();
		}

		return false;
	}

	public void fromDbBytes(ByteStream stream) {
		// The layout is an int version, two shorts for size and addedSize, then for each grid an
		// int item id and an int count. Item data follows only when both are positive. This
		// mirrors toDbBytes, which writes -1 for an empty grid.
		int version = stream.readInt();

		if (version == 1) {
			this.size = stream.readShort();
			this.addedSize = stream.readShort();
			// Grids are rebuilt from the stored sizes before reading, so the number of grid
			// records read equals size + addedSize.
			this.initGrids();

			int count = getSize();
			for (int i = 0; i < count; i++) {

				int itemId = stream.readInt();
				int itemCount = stream.readInt();
				if (itemId > 0 && itemCount > 0) {
					GameItem item = ItemUtil.createGameItem(itemId);
					item.readInfo(stream);
					// Each occupied slot gets a fresh BagGrid in place of the one initGrids made,
					// and moves from the -1 index entry to the item's id.
					BagGrid grid = new BagGrid(i,this);
					grid.item = item;
					grid.count = itemCount;
					grids.set(i, grid);
					removeIndex(-1, i);
					addIndex(item.getId(), i);
				}
			}
		}
	}

	public byte[] toDbBytes() {
		ByteStream dos = new ByteStream();
		try {
			dos.writeInt(this.version);
			// Sizes are written as shorts, matching the readShort calls in fromDbBytes.
			dos.writeShort(size);
			dos.writeShort(addedSize);

			for (BagGrid grid : grids) {

				if (grid.item == null)
					dos.writeInt(-1);
				else
					dos.writeInt(grid.item.getId());

				dos.writeInt(grid.count);

				// Item details follow only for an occupied grid with a nonzero count. An item with
				// count 0 still writes its id and 0, and fromDbBytes then skips it without reading
				// details.
				if (!(grid.item == null || grid.count == 0)) {
					grid.item.writeInfo(dos);
				}
			}
		} catch (Exception e) {
			// Any write failure is printed, and the bytes written so far are returned.
			e.printStackTrace();
		}
		return dos.toArray();
	}

	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		ArrayList<SubData> gridsSd = new ArrayList<SubData>();
		BagGrid bg = null;
		GameItem item = null;
		// Only positions below size are sent, so grids added through addedSize are left out. Each
		// occupied grid becomes a SubData with item and instance ids, count, grid id, a bind flag
		// of 1 or 0, use count and, for equipment, its own SubData.
		for (int i = 0; i < this.size; i++) {
			bg = this.grids.get(i);
			if (bg != null) {
				item = bg.item;
				if (item != null) {
					SubData itemSd = new SubData();
					itemSd.put("itemId", item.getTemplate().getId());
					itemSd.put("instId", item.getInstanceId());
					itemSd.put("num", bg.count);
					itemSd.put("gridId", bg.id);
					itemSd.put("bind", item.isBind ? 1 : 0);
					itemSd.put("useNum", item.getUseCount());

					if (item instanceof GameEquip) {
						itemSd.put("equip", ((GameEquip) item).makeSubData());
					}

					gridsSd.add(itemSd);
				}

			}
		}
		sd.put("inBag", gridsSd);
		return sd;
	}

	/**
	 * 随机选取要掉落的格子
	 * 
	 * @param num
	 * @return
	 */
	public List<BagGrid> dorpbag(int num) {
		List<BagGrid> dorplist = new ArrayList<BagGrid>();
		// A new Random is made for each call. Every non-null grid, empty or occupied, is drawn for
		// independently, so the list size varies and may be empty.
		Random rnd = new Random();
		for (int i = 0; i < this.grids.size(); i++) {
			if (this.grids.get(i) != null) {
				int randomnum = RandomUtil.getCount(rnd, 0, 100);
				// 手动添加掉落数量（num/100）
				if (randomnum <= num) {
					dorplist.add(this.grids.get(i));
				}
			}
		}
		return dorplist;
	}

}
