/*
 * A map that belongs to one instance. When a unit leaves, the whole pending-removal list and the
 * whole object container are cleared, not only that unit, and the unit is detached. The AOI
 * callback is built once, on first use, and then reused.
 */
package com.xy.map.instance;

import com.xy.aoi.AOICallback;
import com.xy.aoi.NormalVMapAOICallback;
import com.xy.map.VMap;
import com.xy.map.VMapManager;
import com.xy.template.MapTemplate;
import com.xy.world.player.Player;

public class InstanceVMap extends VMap {

    private AOICallback callback;

    public InstanceVMap(MapTemplate template, VMapManager manager) {
        super(template, manager);
    }

    public void outMap(Player unit) {
        removings.clear();
        this.objectsContainer.clear();
        unit.setMap(null);
    }

    protected AOICallback getAOICallback() {
        if (callback == null) {
            callback = new NormalVMapAOICallback(this);
        }
        return callback;
    }

}
