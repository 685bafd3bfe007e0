package com.xy.item.bag;

import com.xy.world.sync.Sync;

/**
 * A change left by a committed transaction entity, turned into the sync sent to the client.
 */
public abstract class ChangedItem {

	public abstract Sync makeSync();
}
