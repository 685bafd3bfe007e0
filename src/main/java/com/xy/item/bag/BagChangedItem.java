package com.xy.item.bag;

import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.world.sync.BagGridSync;
import com.xy.world.sync.Sync;

/**
 * A changed bag grid. The sync carries the grid's whole state (absolute count), id -1 when empty.
 */
public class BagChangedItem extends ChangedItem {

	protected BagGrid grid;

	/** Bag.BAG_TYPE_ITEM or Bag.BAG_TYPE_QUEST */
	protected int bagType;

	public BagChangedItem(BagGrid grid, int bagType) {
		this.grid = grid;
		this.bagType = bagType;
	}

	@Override
	public Sync makeSync() {
		GameItem item = grid.item;
		if (item == null || grid.count <= 0) {
			return new BagGridSync(grid.id, -1, -1, 0, null, false, true, false, 0);
		}
		GameEquip equip = item instanceof GameEquip ? (GameEquip) item : null;
		return new BagGridSync(grid.id, item.getId(), item.getInstanceId(), grid.count, equip,
				item.isBind, true, false, item.getUseCount());
	}
}
