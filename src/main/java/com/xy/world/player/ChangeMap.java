/*
 * Holds a player and the map it moves to, both set by the constructor; oldMap stays null.
 */
package com.xy.world.player;

import com.xy.map.VMap;

public class ChangeMap
{
	Player player;
	VMap oldMap;
	VMap newMap;

	public ChangeMap(Player player, VMap newMap)
	{
		this.player = player;
		this.newMap = newMap;
	}

	public void run(boolean needSaveOldData)
	{
	}

}
