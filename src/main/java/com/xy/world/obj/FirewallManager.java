/*
 * Keeps fire walls on a one-unit grid for one map. addFirewall drops a cross of five walls around
 * a point. Each call to update first removes expired walls and empty cells, then lets the walls in
 * each unit's cell try to hit that unit. Each occupied cell is registered once with the AOI
 * manager, under the id of the wall that created the cell's list, and is unregistered when its
 * list empties.
 */
package com.xy.world.obj;

import com.xy.aoi.AOIManager;
import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.map.VMapVisitor;
import com.xy.util.IntList;
import com.xy.world.skill.Skill;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntProcedure;

import java.util.ArrayList;

import jif.util.Time;

public class FirewallManager {

    public static final int GRID_SIZE = 1;
    
    /**
     * Half a cell, used to place each wall at the centre of its cell.
     */
    public static final float GRID_HLAF = (float)GRID_SIZE/2;
    
    IntList removeList = new IntList();
    
    /**
     * Maps a cell key to the AOI entity id registered for that cell, so that id can be removed
     * when the cell empties.
     */
    TIntIntHashMap grid2EntityId = new TIntIntHashMap();
    
    public TIntObjectHashMap<ArrayList<Firewall>> walls = new TIntObjectHashMap<ArrayList<Firewall>>();
    
    VMap map;
    
    public FirewallManager(VMap map) {
        this.map =map;
    }
    
    /**
     * For x 2.7 and z 4.2, the centre cell is row 4, col 2, and walls go to (4,2), (3,2), (5,2),
     * (4,1) and (4,3). Cells that are off the map or are walls are skipped.
     */
    public void addFirewall(CombatUnit source, Skill skill, int duration, int interval, float x, float z) throws Exception {
        int row = (int) (z / GRID_SIZE);
        int col = (int) (x / GRID_SIZE);
        addToGrid(row, col, source, skill,duration,interval);
        addToGrid(row-1,col, source, skill,duration,interval);
        addToGrid(row+1, col, source, skill,duration,interval);
        addToGrid(row, col-1, source, skill,duration,interval);
        addToGrid(row, col+1, source, skill,duration,interval);
    }
    
    private void addToGrid(int row, int col, CombatUnit source, Skill skill, int duration, int interval) {
        // Rejects cells outside the agent grid and cells marked as walls before a Firewall is
        // created.
        if (row<0||row>=map.agentManager.rowCount)
            return;
        if (col<0||col>=map.agentManager.columnCount)
            return;
        if (map.agentManager.isWall(row, col))
            return;
        Firewall wall = new Firewall(source,skill,Time.currTime+duration,interval);
        wall.interval = interval;
        wall.setMap(map);
        float x = col*GRID_SIZE+GRID_HLAF;
        float z = row*GRID_SIZE+GRID_HLAF;
        wall.position.set(x, z);
        // Packs row and col into one int, e.g. row 3, col 5 gives 3*65536+5 = 196613. The key
        // stays distinct only while col is below 65536.
        int grid = row<<16|col;
        ArrayList<Firewall> list = walls.get(grid);
        // Only the first wall in an empty cell is added to AOI and logged as added; later walls in
        // the same cell join the list only.
        if (list==null) {
            list = new ArrayList<Firewall>();
            walls.put(grid,list);
            AOIManager.instance().addEntity(wall.getInstanceId(), map.getInstanceId(), wall.position, wall);
            grid2EntityId.put(grid, wall.getInstanceId());
            SLog.info("firewall add id="+wall.getInstanceId()+",col="+col+",row="+row);
        } else {
            SLog.info("firewall noAdd id="+wall.getInstanceId()+",col="+col+",row="+row+",listSize="+list.size());
        }
        
        // Walks backwards so removals do not shift unvisited indexes. A source's earlier wall in
        // this cell is replaced, so a cell keeps at most one wall per source.
        for (int i=list.size()-1;i>=0;i--) {
            if (list.get(i).source==source) {
                list.remove(i);
            }
        }
        list.add(wall);
    }
    
    /**
     * Skips non-combat units, units without a map and units in a safe area. For each remaining
     * unit it works out the cell key the same way as addToGrid and runs every wall in that cell
     * against it. Every path returns true.
     */
    VMapVisitor visitor = new VMapVisitor() {
        
        @Override
        public boolean visit(MapUnit unit) {
            if (!(unit instanceof CombatUnit))
                return true;
            if (unit.getMap()==null)
                return true;
            if (unit.getMap().isSafeArea(unit.position.x, unit.position.y))
                return true;
            CombatUnit target = (CombatUnit) unit;
            float x = target.getX();
            float z = target.getZ();
            int row = (int) (z / GRID_SIZE);
            int col = (int) (x / GRID_SIZE);
            int grid = row<<16|col;
            ArrayList<Firewall> list = walls.get(grid);
            if (list!=null) {
                int size = list.size();
                for (int i=0;i<size;i++) {
                    Firewall wall = list.get(i);
                    wall.checkAttack(target);
                }
            }
            return true;
        }
    };
    
    public void update() {
        if (walls.size()>0) {
            removeList.clear();
            // Expired walls are pruned from each list, and the keys of lists that became empty are
            // only collected. The map is changed after forEach, not while it is being iterated.
            walls.forEach(new TIntProcedure() {
                
                @Override
                public boolean execute(int grid) {
                    ArrayList<Firewall> list = walls.get(grid);
                    for (int i=list.size()-1;i>=0;i--) {
                        if (list.get(i).expired()) {
                            list.remove(i);
                        }
                    }
                    if (list.size()==0) {
                        removeList.add(grid);
                    }
                    return true;
                }
            });
            // Each empty cell loses its list, its stored entity id and its AOI registration.
            int size = removeList.size();
            for (int i=0;i<size;i++) {
                walls.remove(removeList.get(i));
                int entityId = grid2EntityId.remove(removeList.get(i));
                AOIManager.instance().removeEntity(entityId, true);
            }
            removeList.clear();
        }
        
        // The map is visited only if walls remain after pruning.
        if (walls.size()>0)
            map.visit(visitor);
        
        
    }
    
}
