/*
 * Gives each entry a private instance map. Every playerAddToMap call builds a new NormalInstance
 * around one InstanceVMap, counts the player in, records the instance for the player (dropping an
 * earlier one that held the same map id), takes the player out of its current map through that
 * map's own manager, and places it. update ticks each instance and passes those whose update
 * returns false to instanceRemoved. The constructor registers this manager with the default
 * EventManager for event type 903.
 */
package com.xy.map.manager;

import com.xy.map.AddToMapException;
import com.xy.map.VMap;
import com.xy.map.VMapManager;
import com.xy.map.instance.InstanceVMap;
import com.xy.map.instance.NormalInstance;
import com.xy.math.Vector2f;
import com.xy.template.MapTemplate;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Creature;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.util.Time;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceVMapManager extends VMapManager implements EventListener {

    protected static final Logger log = LoggerFactory.getLogger(InstanceVMapManager.class);

    public static final long INSTANCE_HOT_RECOVER_LIMIT_SECOND = 5 * 60 * 1000;

    protected TIntObjectHashMap<MapTemplate> mapCopys = new TIntObjectHashMap<MapTemplate>();

    /**
     * Keyed by a requested map id; when an entry exists, createInstance builds the instance's map
     * from that template's id instead of the requested one.
     */
    protected TIntObjectHashMap<MapTemplate> mapid2mapCopys = new TIntObjectHashMap<MapTemplate>();

    /**
     * Filled by addMapTemplate and keyed by template id; createVMap can only build maps listed
     * here.
     */
    protected TIntObjectHashMap<MapTemplate> infos = new TIntObjectHashMap<MapTemplate>();

    protected List<NormalInstance> instances = new LinkedList<NormalInstance>();

    /**
     * Keyed by the player's instance id; each list holds the instances recorded for that player.
     */
    protected TIntObjectHashMap<List<NormalInstance>> playerid2instances = new TIntObjectHashMap<List<NormalInstance>>();

    public InstanceVMapManager() {
        EventManager.getDefault().registerListener(this);
    }

    /**
     * Returns the first recorded instance that holds a map with this id, or null when there is
     * none.
     */
    public NormalInstance getHistoryInstance(int playerId, int mapId) {
        List<NormalInstance> l = playerid2instances.get(playerId);
        if (l != null) {
            for (NormalInstance instance : l) {
                VMap map = instance.getMap(mapId);
                if (map != null) {
                    return instance;
                }
            }
        }
        return null;
    }

    protected NormalInstance getPartyInstance(Player player, int mapId) {
        return null;
    }

    public void clearPlayerInstance(int playerId, NormalInstance instance) {
        List<NormalInstance> instanceList = playerid2instances.get(playerId);
        if (instanceList != null) {
            instanceList.remove(instance);
            // Removing the emptied list makes later lookups for this player return null rather
            // than an empty list.
            if (instanceList.size() == 0) {
                playerid2instances.remove(playerId);
            }
        }
    }

    public void addMapTemplate(MapTemplate info) {
        this.infos.put(info.getId(), info);
    }

    protected InstanceVMap createVMap(int mapId) throws AddToMapException {
        MapTemplate info = infos.get(mapId);
        if (info == null) {
            throw new AddToMapException("map not found.");
        }
        InstanceVMap vmap = new InstanceVMap(info, this);
        vmap.init();
        // Stored under the map's instance id, not its template id, so several instances of one
        // template can be registered side by side.
        vmaps.put(vmap.getInstanceId(), vmap);
        return vmap;
    }

    /**
     * If createVMap throws, the exception propagates and the partly built instance is never added
     * to instances, so update never sees it.
     */
    protected NormalInstance createInstance(int mapId) throws AddToMapException {
        MapTemplate copy = this.mapid2mapCopys.get(mapId);
        NormalInstance instance = new NormalInstance(copy, Time.currTime);
        InstanceVMap instanceVMap = null;
        InstanceVMap mainVMap = null;
        if (copy == null) {
            instanceVMap = createVMap(mapId);
            instance.addVMap(instanceVMap);
            if (instanceVMap.getId() == mapId) {
                mainVMap = instanceVMap;
            }
        } else {
            instanceVMap = createVMap(copy.getId());
            instance.addVMap(instanceVMap);
            if (instanceVMap.getId() == mapId) {
                mainVMap = instanceVMap;
            }

        }

        instances.add(instance);
        return instance;
    }

    @Override
    public VMap playerAddToMap(Player player, int mapId, Vector2f point, boolean check) throws AddToMapException {
        NormalInstance instance = null;

        // instance is always null here, so each call creates a new instance.
        if (instance == null) {
            instance = createInstance(mapId);
        }
        instance.addPlayer(player);

        // Records the new instance under player.getInstanceId(), replacing any earlier instance
        // recorded there for the same map id.
        clearInstanceAndAdd(mapId, player.getInstanceId(), instance);

        this.addEnterInstanceTimes(player, instance);

        VMap map = player.getMap();
        // When the current map is an instance map, leaving it through playerOutMap lowers that old
        // instance's player count and can start its empty-instance timeout.
        if (map != null) {
            // Leaves through the current map's own manager, as NormalVMapManager does.
            map.getVMapManager().playerOutMap(map, player);
        }

        VMap vmap = instance.getMap(mapId);
        vmap.addObject(player, point);
        return vmap;
    }

    @Override
    public void playerOutMap(VMap vmap, Player unit) {
        if (vmap != null) {
            vmap.removeObject(unit);
            // Maps outside an instance skip the count; for an instance map this keeps
            // NormalInstance.playerCount in step with addPlayer.
            if (vmap.getInstance() != null) {
                vmap.getInstance().removePlayer(unit);
            }
        }
    }

    private void clearInstanceAndAdd(int mapId, int playerId, NormalInstance newInstance) {
        // 获取上次副本
        NormalInstance oldInstance = getHistoryInstance(playerId, mapId);
        if (oldInstance != null) {
            clearPlayerInstance(playerId, oldInstance);
        }
        // addNormalInstance skips an instance already in the list, so it appears at most once per
        // player.
        addNormalInstance(playerId, newInstance);

    }

    public void addNormalInstance(int playerId, NormalInstance instance) {
        List<NormalInstance> list = playerid2instances.get(playerId);
        if (list == null) {
            list = new LinkedList<NormalInstance>();
            playerid2instances.put(playerId, list);
        }
        if (!list.contains(instance)) {
            list.add(instance);
        }
    }

    @Override
    public int[] getEventTypes() {

        return new int[] { 903 };

    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
        case 903:
            handleUnitDie((CombatUnit) event.param1, (CombatUnit) event.param2);
            break;
        }

    }

    private void handleUnitDie(CombatUnit dieUnit, CombatUnit sourceUnit) {
        if (dieUnit == null || sourceUnit == null)
            return;// 不处理
        if (dieUnit instanceof Creature && sourceUnit instanceof Player) {
            Player player = (Player) sourceUnit;
            if (player.getMap().getInstance() instanceof NormalInstance) {
                return;
            }
        }
    }

    @Override
    public void update() {
        super.update();
        Iterator<NormalInstance> ite = instances.iterator();
        while (ite.hasNext()) {
            NormalInstance instance = ite.next();
            try {
                // The instance is removed through the iterator first. instanceRemoved then calls
                // instances.remove, which finds nothing and leaves the list unchanged, so the loop
                // continues without a ConcurrentModificationException.
                if (!instance.update()) {
                    ite.remove();
                    instanceRemoved(instance);
                }
            } catch (Exception e) {
                log.error(e.toString(), e);
            }
        }
    }

    /**
     * Unlinks the instance from every player that entered it, empties refs, and drops its maps
     * from vmaps by instance id.
     */
    protected void instanceRemoved(NormalInstance instance) {
        if (instance.refs.size() > 0) {
            Iterator<GameObjectRef> ite = instance.refs.iterator();
            while (ite.hasNext()) {
                GameObjectRef ref = ite.next();
                clearPlayerInstance(ref.getInstanceId(), instance);
                ite.remove();
            }
        }
        instances.remove(instance);
        for (VMap vMap : instance.maps.valueCollection()) {
            vmaps.remove(((InstanceVMap) vMap).getInstanceId());
        }
    }

    private void addEnterInstanceTimes(Player player, NormalInstance instance) {

    }

}
