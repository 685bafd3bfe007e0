/*
 * Contract for something that takes one AbstractSync update and applies or sends it for a given
 * player.
 */
package com.xy.world.sync;

import com.xy.world.player.Player;

public interface PropertySync {
	public void sync(Player player, AbstractSync s);
}
