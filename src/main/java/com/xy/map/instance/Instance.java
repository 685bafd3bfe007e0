/*
 * Declares what the updater ticks for a game instance: its id, name and type, looking up its maps
 * by map id, and notices when a player enters, leaves or finishes loading.
 */
package com.xy.map.instance;

import com.xy.map.AddToMapException;
import com.xy.map.VMap;
import com.xy.world.player.Player;

import jif.updater.Updatable;

public interface Instance extends Updatable {

    public int getId();

    public String getName();

    public VMap getMap(int mapId);

    public void addPlayer(Player player) throws AddToMapException;

    public void removePlayer(Player player);

    public void loadingFinished(Player player);

    public long getMapMask(int instanceId);

    public InstanceType getInstanceType();

    public static enum InstanceType {
        NORMAL, SINGLEBATTLE, MUSOU
    }
}
