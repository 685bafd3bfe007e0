package com.xy.map.manager;

import com.xy.map.DivineMap;
import com.xy.map.VMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the divine-point drain of the divine maps. Not a VMapManager: the maps themselves are
 * ticked by NormalVMapManager, this only ticks their DivineMap.
 */
public class DivineMapManager {

    private List<DivineMap> divineMaps = new ArrayList<DivineMap>();

    public void addDivineMap(VMap vmap) {
        divineMaps.add(new DivineMap(vmap));
    }

    public void update() {
        for (int i = 0; i < divineMaps.size(); i++) {
            divineMaps.get(i).update();
        }
    }
}
