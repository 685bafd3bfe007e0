/*
 * Wraps one equip with fixed id SYNC_EQU and writes i, t and the equip's sub data as three keys.
 */
package com.xy.world.sync;

import com.xy.item.GameEquip;
import com.xy.net.SubData;

public class EquipSync extends AbstractSync {
	private GameEquip equip;

	public EquipSync(final GameEquip equip, final boolean sync,
			final boolean broadcase) {
		super(SYNC_TYPE_EQUIP, SyncProperty.SYNC_EQU, sync, broadcase);
		this.equip = equip;
	}

	@Override
	public void writeToSubData(SubData sd) {
		int count = 3;
		sd.putCount(count);
		sd.put("i", syncId);
		sd.put("t", valType);
		// equip is used with no null check, so it must be non-null by the time this is written.
		sd.put("equip", equip.makeSubData());
	}
}
