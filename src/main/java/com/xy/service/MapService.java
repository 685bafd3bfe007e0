/*
 * Loads every map template at startup, sorting each to a map manager and building a VMap and
 * navigation mesh for the ones that have a scene, then drives the four managers on each
 * synchronous tick. Lookups for managers, maps and navmeshes are all keyed by the template id.
 * startup must run before update, findPath or shutdown, since it creates the managers, fills the
 * tables and starts the background thread holding the map blob data; shutdown clears that thread's
 * running flag and saves the data once more.
 */
package com.xy.service;

import com.xy.Platform;
import com.xy.data.DataService;
import com.xy.map.MapDao;
import com.xy.map.MapData;
import com.xy.map.VMap;
import com.xy.map.VMapBlobDataSaveCall;
import com.xy.map.VMapManager;
import com.xy.map.manager.DivineMapManager;
import com.xy.map.manager.InstanceVMapManager;
import com.xy.map.manager.NormalVMapManager;
import com.xy.map.manager.PointVMapManager;
import com.xy.map.path.Cell;
import com.xy.map.path.NavMesh;
import com.xy.map.path.Path;
import com.xy.math.Vector2f;
import com.xy.template.MapTemplate;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.net.Packet;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;
import jif.packethandler.HandlerDispatchManager;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.updater.Updatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 地图服务
 */
@OPHandler
public class MapService implements PacketHandler, EventListener, Service, Updatable {
    private static final Logger log = LoggerFactory.getLogger(MapService.class);
    MapDao mapDao = new MapDao();
    /**
     * Map id to the manager that owns it; many ids share one manager instance, and the table is
     * filled by loadMaps.
     */
    public TIntObjectHashMap<VMapManager> managers = new TIntObjectHashMap<>();
    /**
     * Holds only maps that have a scene; instance-type templates get no entry, so getMap returns
     * null for them.
     */
    private TIntObjectHashMap<VMap> maps = new TIntObjectHashMap<>();
    public NormalVMapManager normalVMapManager;
    public InstanceVMapManager instanceVMapManager;
    public PointVMapManager pointVMapManager;
    public DivineMapManager divineMapManager;
    /**
     * Navigation meshes keyed by map id, filled only for maps with a scene.
     */
    private TIntObjectHashMap<NavMesh> navMeshs = new TIntObjectHashMap<>();

    /**
     * A null mapData is skipped and leaves no mesh for that id; a second call for the same id
     * replaces the earlier mesh.
     */
    protected void loadNavMesh(MapData mapData) {
        if (mapData != null) {
            int id = mapData.mapId;
            NavMesh nm = new NavMesh();
            nm.loadFromData(mapData.triangles);
            navMeshs.put(id, nm);
        }
    }

    /**
     * Created in startup over the same maps table that loadMaps filled, so it sees every scene
     * map.
     */
    private VMapBlobDataSaveCall blobDataSaveThread;
    public static int updateCount = 0;

    @Override
    public void startup() throws Exception {
        Platform.getUpdater().addSyncUpdatable(this);
        EventManager.getDefault().registerListener(this);
        HandlerDispatchManager.register("player_dispatch", new int[]{}, this);

        // The managers must exist before loadMaps, which adds templates and maps to them.
        normalVMapManager = new NormalVMapManager();
        instanceVMapManager = new InstanceVMapManager();
        pointVMapManager = new PointVMapManager();
        divineMapManager = new DivineMapManager();
        loadMaps();

        // Built after loadMaps so the maps table is complete; the blob data is loaded on this
        // thread before the save loop starts on its own thread.
        blobDataSaveThread = new VMapBlobDataSaveCall(maps, mapDao, true);
        blobDataSaveThread.loadMapBlobData();

        new Thread(blobDataSaveThread, "VMapBlobDataSaveThread").start();
    }

    private void loadMaps() {
        DataService dataService = ServiceContainer.getDefault().get(DataService.class);
        TIntObjectHashMap<MapTemplate> jts = (TIntObjectHashMap<MapTemplate>) dataService.getTemplateAll(MapTemplate.class);
        for (MapTemplate mt : jts.valueCollection()) {
            // A template with an empty scene string is treated as an instance map: only its
            // template goes to the instance manager, and no VMap or navmesh is built.
            if ("".equals(mt.getScene())) {
                instanceVMapManager.addMapTemplate(mt);
                managers.put(mt.getId(), instanceVMapManager);
            } else {
                VMap map = normalVMapManager.addVMap(mt);
                managers.put(mt.getId(), normalVMapManager);
                //神龙大陆
                if (mt.getId() == 2025 || mt.getId() == 2026)
                    divineMapManager.addDivineMap(map);
                maps.put(mt.getId(), map);
                loadNavMesh(map.mapData);
            }
        }
        // If no map with id 1003 was loaded, the point manager receives null, because the Trove
        // map returns null for a missing key.
        pointVMapManager.setPointMap(maps.get(1003));
    }

    /**
     * Finds the mesh cells closest to both points in the scene's mesh and has the mesh build the
     * route into the given Path, returning its result; sceneId must be an id that had a mesh
     * loaded.
     */
    public boolean findPath(int sceneId, Path path, Vector2f startPos, Vector2f endPos) {
        NavMesh navMesh = navMeshs.get(sceneId);
        Cell startCell = navMesh.findClosestCell(startPos);
        Cell endCell = navMesh.findClosestCell(endPos);
        return navMesh.buildNavigationPath(path, startCell, startPos, endCell, endPos, 1.0f);
    }

    public NavMesh getNavMesh(int sceneId) {
        return navMeshs.get(sceneId);
    }


    @Override
    public void shutdown() throws Exception {
        // 开启标志为false
        blobDataSaveThread.running = false;
        blobDataSaveThread.savaMapData(true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getMapManager(Class<? extends VMapManager> clazz, int mapId) {
        return (T) getMapManager(mapId);
    }

    public VMapManager getMapManager(int mapId) {
        return managers.get(mapId);
    }

    public VMap getMap(int mapId) {
        return maps.get(mapId);
    }

    public VMap getMap(int mapId, int mapInstanceId) throws Exception {
        return null;
    }

    @Override
    public void handleEvent(final Event event) {
        Player source = null;
        switch (event.type) {
            case 501:
                source = (Player) event.source;
                break;
        }
    }

    @Override
    public void handle(IPacket packet, ClientSession session) throws Exception {
        short opCode = packet.getOpCode();
        switch (opCode) {
        }
    }

    int playerNum = 0;
    public static boolean canGoBigWorld = true;

    @Override
    public int[] getEventTypes() {
        return EVENTS;
    }

    @Override
    public boolean update() {
        // The static counter starts from zero on each tick, before any manager updates.
        updateCount = 0;
        // Each manager is timed separately in wall-clock milliseconds, and one taking more than 10
        // ms is logged under its own tag, e1 to e4 in call order; for example, a 14 ms instance
        // update logs TOOLONG:e2=14.
        long t = System.currentTimeMillis();
        normalVMapManager.update();
        long e = System.currentTimeMillis() - t;
        if (e > 10) {
            log.info("TOOLONG:e1=" + e);
        }
        t = System.currentTimeMillis();
        instanceVMapManager.update();
        e = System.currentTimeMillis() - t;
        if (e > 10) {
            log.info("TOOLONG:e2=" + e);
        }
        t = System.currentTimeMillis();
        pointVMapManager.update();
        e = System.currentTimeMillis() - t;
        if (e > 10) {
            log.info("TOOLONG:e3=" + e);
        }
        t = System.currentTimeMillis();
        divineMapManager.update();
        e = System.currentTimeMillis() - t;
        if (e > 10) {
            log.info("TOOLONG:e4=" + e);
        }
        return true;
    }

    /**
     * Event types this listener subscribes to, returned by getEventTypes.
     */
    protected int[] EVENTS = new int[]{603, 501, 935, 604};

    /**
     * 进入地图
     */
    public synchronized void changeMap(Player player, int targetMapId) {
    }

    /**
     * Reads the target map id as an int and passes it, with the session's player, to the
     * synchronized overload.
     */
    public void changeMap(Packet packet, ClientSession session) {
        Player player = (Player) session.getClient();
        int targetMapId = packet.getInt();
        changeMap(player, targetMapId);
    }

    public void changeMapClientFinish(Packet packet, ClientSession session) {
        Player p = (Player) session.getClient();
    }

    /**
     * The two floats are read and discarded, which moves the packet's read position past them.
     */
    void mapViewChanged(Packet packet, ClientSession session) {
        Player p = (Player) session.getClient();
        boolean isFirst = packet.getByte() == 1;
        packet.getFloat();
        packet.getFloat();
    }
}
