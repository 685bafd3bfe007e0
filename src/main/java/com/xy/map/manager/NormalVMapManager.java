/*
 * Keeps one shared map per template, keyed by template id, and moves players into it. The player
 * first leaves its current map through that map's own manager and is then added at the given
 * point. An unknown map id throws AddToMapException before the player is moved.
 */
package com.xy.map.manager;

import com.xy.map.AddToMapException;
import com.xy.map.NormalVMap;
import com.xy.map.VMap;
import com.xy.map.VMapManager;
import com.xy.math.Vector2f;
import com.xy.template.MapTemplate;
import com.xy.world.player.Player;

public class NormalVMapManager extends VMapManager {

    public VMap addVMap(MapTemplate template) {
        NormalVMap vmap = new NormalVMap(template, this);
        vmap.init();
        this.vmaps.put(vmap.getId(), vmap);
        return vmap;
    }

    @Override
    public VMap playerAddToMap(Player player, int mapId, Vector2f point, boolean check) throws AddToMapException {

        NormalVMap vmap = (NormalVMap) vmaps.get(mapId);
        if (vmap == null) {
            throw new AddToMapException("map not found.");
        }
        VMap map = player.getMap();
        if (map != null) {
            map.getVMapManager().playerOutMap(map, player);
        }

        vmap.addObject(player, point);

        return vmap;
    }

    @Override
    public void playerOutMap(VMap vmap, Player player) {
        vmap.removeObject(player);
    }

}
