package com.xy.item;

import java.util.Comparator;

public class ItemComparator implements Comparator<GameItem> {

	@Override
	public int compare(GameItem o1, GameItem o2) {
		int id1 = o1.id;
		int id2 = o2.id;
		// Equal ids are ordered by instanceId, giving 0 only for equal instanceId.
		if (id1 == id2)
			return o1.instanceId == o2.instanceId ? 0 : (o1.instanceId < o2.instanceId ? -1 : 1);
		return (id1 - id2) > 0 ? 1 : -1;
	}

}
