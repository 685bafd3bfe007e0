package com.xy.item.bag;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;

import java.util.ArrayList;
import java.util.List;

import jif.transaction.Transaction;
import jif.transaction.TransactionEntity;

/**
 * One bag slot. Transactional adds and removes only reserve amounts here; item, count and the
 * bag's indexes change when the transaction commits, so Bag can keep iterating its index sets.
 */
public class BagGrid {

	public int id;

	public GameItem item;

	public int count;

	protected Bag bag;

	/** 未完成的事务项 */
	List<TransactionEntity> entities = new ArrayList<TransactionEntity>(1);

	/** Amounts promised to pending entities, and the item promised to this grid while empty. */
	protected int wantAdd;
	protected int wantDec;
	protected GameItem wantItem;

	public BagGrid(int id, Bag bag) {
		this.id = id;
		this.bag = bag;
	}

	public GameItem getItem() {
		return item;
	}

	public int getCount() {
		return count;
	}

	public boolean isEmpty() {
		return item == null || count <= 0;
	}

	/**
	 * How many of item this grid can still take, counting pending adds: all of a free grid, or the
	 * rest of a stack of the same general item. Instance items never stack.
	 */
	protected int room(GameItem add) {
		GameItem cur = (item != null && count > 0) ? item : wantItem;
		int limit = add.getInstanceId() == GameItem.GENERAL_INSTANCEID ? Math.max(1, add.getTemplate().getOverLap()) : 1;
		if (cur == null) {
			return limit;
		}
		if (cur.getInstanceId() != GameItem.GENERAL_INSTANCEID || add.getInstanceId() != GameItem.GENERAL_INSTANCEID
				|| cur.getTemplate().getId() != add.getTemplate().getId()) {
			return 0;
		}
		return Math.max(0, limit - count - wantAdd);
	}

	/**
	 * Reserves up to n of item for tx and returns the amount accepted.
	 */
	public int addGameItem(GameItem item, int n, PlayerTransaction tx, boolean notify) {
		int v = Math.min(n, room(item));
		if (v <= 0) {
			return 0;
		}
		if (this.item == null || count <= 0) {
			wantItem = item;
		}
		wantAdd += v;
		GridEntity e = new GridEntity(tx, item, v, notify);
		entities.add(e);
		tx.addEntity(e);
		return v;
	}

	/**
	 * Reserves up to n of the matching item for removal by tx and returns the amount reserved.
	 */
	public int removeGameItem(int itemId, int instanceId, int n, PlayerTransaction tx, boolean notify) {
		if (item == null || item.getTemplate().getId() != itemId || item.getInstanceId() != instanceId) {
			return 0;
		}
		int v = Math.min(n, count - wantDec);
		if (v <= 0) {
			return 0;
		}
		wantDec += v;
		GridEntity e = new GridEntity(tx, item, -v, notify);
		entities.add(e);
		tx.addEntity(e);
		return v;
	}

	/**
	 * Reserves the removal of everything not yet reserved.
	 */
	public void clear(PlayerTransaction tx, boolean notify) {
		if (item != null) {
			removeGameItem(item.getTemplate().getId(), item.getInstanceId(), count, tx, notify);
		}
	}

	/**
	 * Adds at once, outside any transaction (arrange, split). The grid stays in the bag's set of
	 * free grids because Bag may be iterating that set; the other add paths skip full grids anyway.
	 */
	int addGameItem0(GameItem item, int n) {
		int v = Math.min(n, room(item));
		if (v <= 0) {
			return 0;
		}
		if (this.item == null || count <= 0) {
			this.item = item;
			count = 0;
		}
		count += v;
		bag.addIndex(item.getTemplate().getId(), id);
		return v;
	}

	/**
	 * Takes n out at once and returns the item, shared as general items are.
	 */
	public GameItem split(int itemId, int n) {
		if (item == null || item.getTemplate().getId() != itemId || n <= 0 || n > count - wantDec) {
			throw new IllegalArgumentException("split " + itemId + "x" + n + " from grid " + id);
		}
		GameItem ret = item;
		count -= n;
		if (count <= 0) {
			emptied();
		}
		return ret;
	}

	private void emptied() {
		bag.removeIndex(item.getTemplate().getId(), id);
		bag.addIndex(-1, id);
		item = null;
		count = 0;
	}

	/**
	 * A pending change of one grid: value > 0 adds, value < 0 removes.
	 */
	class GridEntity implements TransactionEntity {
		PlayerTransaction tx;
		GameItem gitem;
		int value;
		boolean notify;

		GridEntity(PlayerTransaction tx, GameItem gitem, int value, boolean notify) {
			this.tx = tx;
			this.gitem = gitem;
			this.value = value;
			this.notify = notify;
		}

		public void commit() {
			bag.lock();
			try {
				if (!entities.remove(this)) {
					return;
				}
				if (value > 0) {
					release();
					if (item == null || count <= 0) {
						item = gitem;
						count = 0;
						bag.removeIndex(-1, id);
						bag.addIndex(gitem.getTemplate().getId(), id);
					}
					count += value;
					bag.notifyItemAdded(id, gitem.getId(), gitem.getInstanceId(), value, gitem.isBind, tx.getCause(), notify);
				} else {
					release();
					int n = Math.min(-value, count);
					count -= n;
					if (count <= 0) {
						emptied();
					}
					bag.notifyItemRemoved(id, gitem.getId(), gitem.getInstanceId(), n, gitem.isBind, tx.getCause(), notify);
				}
			} finally {
				bag.unlock();
			}
		}

		public void rollback() {
			bag.lock();
			try {
				if (entities.remove(this)) {
					release();
				}
			} finally {
				bag.unlock();
			}
		}

		private void release() {
			if (value > 0) {
				wantAdd -= value;
				if (wantAdd <= 0) {
					wantItem = null;
				}
			} else {
				wantDec += value;
			}
		}

		/**
		 * Only the owner's own bag is synced grid by grid; other bags (the ware) send their state
		 * themselves.
		 */
		public ChangedItem[] sync() {
			if (bag.owner == null || bag.owner.getBag() != bag) {
				return null;
			}
			return new ChangedItem[] { new BagChangedItem(BagGrid.this, Bag.BAG_TYPE_ITEM) };
		}

		public Transaction getTransaction() {
			return tx;
		}
	}
}
