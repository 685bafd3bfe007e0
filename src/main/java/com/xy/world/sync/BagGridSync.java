/*
 * A bag-grid update with fixed id SYNC_BAGS and type SYNC_TYPE_BAGGRID. writeToSubData writes id,
 * tag and the six grid fields, and adds the equip's own sub data only when an equip is present.
 */
package com.xy.world.sync;

import com.xy.item.GameEquip;
import com.xy.net.SubData;

public class BagGridSync extends AbstractSync {

	public int gridId;
	public int itemId;
	public int instId;
	public int num;
	public int bind;
	public int useNum;
	private GameEquip equip;

	public BagGridSync(final int gridId, final int itemId, final int instId,
			final int count, final GameEquip equip, final boolean bind,
			final boolean sync, final boolean broadcase, final int useNum) {
		super(SYNC_TYPE_BAGGRID, SyncProperty.SYNC_BAGS, sync, broadcase);
		this.equip = equip;
		this.gridId = gridId;
		this.itemId = itemId;
		this.instId = instId;
		this.num = count;
		// The boolean bind flag is stored and sent as 1 or 0.
		this.bind = bind ? 1 : 0;
		this.useNum = useNum;
	}

	@Override
	public void writeToSubData(SubData sd) {
		// The count passed to putCount must match the number of put calls: 8 fixed keys, or 9 when
		// an equip follows.
		int count = 8;
		if(equip != null) {
			count += 1;
		}
		sd.putCount(count);
		sd.put("i", syncId);
		sd.put("t", valType);
		sd.put("gridId", gridId);
		sd.put("itemId", itemId);
		sd.put("instId", instId);
		sd.put("num", num);
		sd.put("bind", bind);
		sd.put("useNum", useNum);
		if (equip != null) {
			sd.put("equip", equip.makeSubData());
		}
	}

}
