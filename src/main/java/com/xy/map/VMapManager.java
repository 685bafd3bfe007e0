/*
 * Abstract registry of VMap instances keyed by int id. Subclasses decide how players enter and
 * leave maps, and update ticks every registered map in turn.
 */
package com.xy.map;

import com.xy.math.Vector2f;
import com.xy.world.obj.Creature;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

public abstract class VMapManager
{
	protected TIntObjectHashMap<VMap> vmaps = new TIntObjectHashMap<VMap>();

	public VMap getVMapWithId(int id)
	{
		return vmaps.get(id);
	}

	public abstract VMap playerAddToMap(Player player, int mapId, Vector2f position, boolean force)
			throws AddToMapException;

	/**
	 * Does nothing by default; subclasses can override it.
	 */
	public void refreshCreature(VMap vmap, Creature creature)
	{
		return;
	}

	public abstract void playerOutMap(VMap map, Player player);

	public void update()
	{
		vmaps.forEachValue(new TObjectProcedure<VMap>()
		{
			@Override
			public boolean execute(VMap map)
			{
				// Returning true keeps Trove iterating over the remaining maps.
				map.update();
				return true;
			}
		});
	}
}
