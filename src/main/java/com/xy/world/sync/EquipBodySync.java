/*
 * An update for the equipment at one body place, with fixed id SYNC_EQUIPBODY. It always writes
 * the place, and writes the equip only when it is non-null.
 */
package com.xy.world.sync;

import com.xy.item.GameEquip;
import com.xy.net.SubData;

public class EquipBodySync extends AbstractSync {
	private GameEquip equip;
	private int place;

	public EquipBodySync(final int place, final GameEquip equip,
			final boolean sync, final boolean broadcase) {
		super(Sync.SYNC_TYPE_EQUIP_BODY, SyncProperty.SYNC_EQUIPBODY, sync,
				broadcase);
		this.equip = equip;
		this.place = place;
	}

	@Override
	public void writeToSubData(SubData sd) {
		// Three keys (i, t, place), plus one more for the equip, so a null equip sends only the
		// place.
		int count = 3;
		if(equip != null) {
			count += 1;
		}
		sd.putCount(count);
		sd.put("i", syncId);
		sd.put("t", valType);
		sd.put("place", place);
		if (equip != null)
			sd.put("equip", equip.makeSubData());
	}

}
