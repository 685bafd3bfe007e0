/*
 * Holds the units on one map instance and drives their per-tick update, movement checks,
 * visibility broadcasts, removal with timed respawn, and placement of dropped items. Units enter
 * through addObject, which indexes them in ObjectsContainer, registers them globally and adds
 * non-players to the AOI area. They leave through removeObject or forcedRemoveObject. update walks
 * every unit, then drains the removings queue filled by objectDie, then respawns the entries in
 * refreshObjs whose refresh time has passed. The constructor must run before init. init loads
 * mapData and agentManager, which the pass checks and the drop-grid searches then consult.
 */
package com.xy.map;

import com.xy.ObjectAccessor;
import com.xy.Visitor;
import com.xy.aoi.AOIArea;
import com.xy.aoi.AOICallback;
import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIManager;
import com.xy.aoi.AOIVisitor;
import com.xy.def.AnnouType;
import com.xy.def.GameObjectType;
import com.xy.map.instance.Instance;
import com.xy.map.path.Path;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.notice.NoticeManager;
import com.xy.template.MapTemplate;
import com.xy.util.TIntObjectHashMapEx;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Creature;
import com.xy.world.obj.FirewallManager;
import com.xy.world.obj.GameObject;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;
import com.xy.world.sync.Sync;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jif.event.EventManager;
import jif.rvo2.GAgent;
import jif.rvo2.GAgentManager;
import jif.util.Time;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VMap implements GameObject {
	static private final Logger log=LoggerFactory.getLogger(VMap.class);
	
	/**
	 * Shared by every map, so each constructed map gets a distinct instanceId: 1 for the first, 2
	 * for the second, and so on.
	 */
	static private AtomicInteger mapInstanceIds = new AtomicInteger(0);
	private int instanceId;
	
	private int mapId;
	
	protected MapTemplate template;
	
	private VMapManager manager;
	
	private int width;					// 地图宽度
	private int height;					// 地图高
	
	protected TIntObjectHashMap<Sync> syncs = new TIntObjectHashMap<Sync>();
	protected ObjectsContainer objectsContainer = new ObjectsContainer();
	/**
	 * Units reported dead through objectDie during a tick; update removes them only after the full
	 * unit walk, so the container is not changed while it is being visited.
	 */
	protected List<MapUnit> removings = new ArrayList<MapUnit>();
	/**
	 * Removed NPCs and monsters with a positive refresh time wait here until Time.currTime minus
	 * their removal time reaches their refresh time.
	 */
	protected List<MapUnit> refreshObjs = new ArrayList<MapUnit>();
	
	protected List<Vector2f> transfers = new ArrayList<Vector2f>();
    /**
     * A single wrapper reused by every visit call; init swaps in the caller's visitor before each
     * walk.
     */
    protected VisitorWrapper cachedVisitor = new VisitorWrapper();
    
    protected int reliveMapId;
	protected Vector2f relivePos;
	protected Instance instance;
	public AOIArea aoiArea;
	public FirewallManager firewallManager;
	
	public MapData mapData;
	public VMapDropBlobData dropBlobData;
	public VMapMonsterBlobData monsterBlobData;
	public GAgentManager agentManager;
	private int agentTime;
	
	public VMap(){
	}
	
	/**
	 * Sets only identity, size, the firewall manager and the AOI area; init must still be called
	 * to load relive data, mapData and agentManager.
	 */
	public VMap(MapTemplate template, VMapManager manager) {
		this.template = template;
		instanceId = mapInstanceIds.incrementAndGet();
		this.mapId = template.getId();
		this.manager = manager;
		int[] size = template.getSize();
		this.width = (int) Math.ceil((float) size[0]);
		this.height = (int) Math.ceil((float) size[1]);
		
		this.firewallManager = new FirewallManager(this);
		// Subclasses may override getAOICallback, and it is called from this constructor, so the
		// override runs before the subclass's own field initializers.
		this.aoiArea = AOIManager.instance().creatAOIArea(this, this.getWidth(), this.getHeight(), 10, this.getAOICallback());
	}
	
	/**
	 * Reads the relive point only when the template gives at least two coordinates. The random
	 * teleport list is read as x,y pairs, so an odd trailing value is ignored: [1,2,3,4,5] gives
	 * (1,2) and (3,4).
	 */
	public void init(){
		this.reliveMapId = template.getReviveMapId();
		int[] reviveCoordinate = template.getReviveCoordinate();
		if(reviveCoordinate.length > 1)
			this.relivePos = new Vector2f(reviveCoordinate[0], reviveCoordinate[1]);
		int[] randomTeleportations = template.getRandomTeleportation();
		if(randomTeleportations.length > 1){
			for(int i=0; i+1<randomTeleportations.length; i+=2){
				transfers.add(new Vector2f(randomTeleportations[i], randomTeleportations[i+1]));
			}
		}
		// mapData may stay null. Then the pass checks answer true, isSafeArea answers false, and
		// findPath adds the end point as a single waypoint.
		this.mapData = MapData.load(template.getId(), width, height);
		// The agent manager is built even without mapData, with null obstacles; the drop and
		// idle-position searches take their grid bounds and wall tests from it.
		this.agentManager = new GAgentManager(template.getId(), this.mapData == null ? null : mapData.obstaclePolygons, width, height);
		this.dropBlobData = new VMapDropBlobData(this);
		this.monsterBlobData = new VMapMonsterBlobData(this);
	}
	
	public void addFirewall(CombatUnit source, Skill skill, int duration, int interval, float x, float z) throws Exception{
		this.firewallManager.addFirewall(source, skill, duration, interval, x, z);
	}
	
	public boolean canPass(float x, float z){
		if(this.mapData != null)
			return this.mapData.canPass(x, z);
		return true;
	}
	
	/**
	 * The agent check covers only the end point; the mapData check covers the whole segment from
	 * start to end, and it runs only if the agent check passed.
	 */
	public boolean canPass(MapUnit unit, Vector2f start, Vector2f end) {
		boolean ret=true;
		if(this.agentManager!=null) {
			ret=this.agentManager.canPass(unit.agent, end.x, end.y);
		}
		if(ret && this.mapData != null) {
			return this.mapData.canPass(start, end);
		}
		return ret;
	}
	
	public boolean canPass(MapUnit unit, float ax, float ay, float bx, float by) {
		boolean ret=true;
		if(this.agentManager!=null) {
			ret=this.agentManager.canPass(unit.agent, bx, by);
		}
		if(ret && this.mapData != null) {
			return this.mapData.canPass(ax, ay, bx, by);
		}
		return ret;
	}
	
	/**
	 * Unlike canPass, this asks the agent manager about both the start and the end point before
	 * the mapData segment test.
	 */
	public synchronized boolean canPass2(MapUnit unit, Vector2f startPos, Vector2f endPos) {
		boolean ret=true;
		if(this.agentManager!=null) {
			ret=this.agentManager.canPass(unit.agent, startPos.x, startPos.y);
		}
		if(ret) {
			ret=this.agentManager.canPass(unit.agent, endPos.x, endPos.y);
		}
		if(ret && this.mapData != null) {
			return this.mapData.canPass2(startPos, endPos);
		}
		return ret;
	}
	
	public boolean canPass(Vector2f start, Vector2f end) {
		if(this.mapData != null){
			return this.mapData.canPass(start.x, start.y, end.x, end.y);
		}else{
			return true;
		}
	}
	
	public boolean canPass(float ax, float ay, float bx, float by) {
		if(this.mapData != null){
			return this.mapData.canPass(ax, ay, bx, by);
		}
		return true;
	}
	
	protected AOICallback getAOICallback() {
		return null;
	}

	public MapTemplate getTemplate() {
		return template;
	}

	public String getName() {
		return template.getName();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getMapId() {
		return mapId;
	}
	
	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public VMapDropBlobData getDropBlobData() {
		return dropBlobData;
	}

	public void setDropBlobData(VMapDropBlobData blobData) {
		this.dropBlobData = blobData;
	}

	public VMapMonsterBlobData getMonsterBlobData() {
		return monsterBlobData;
	}

	public void setMonsterBlobData(VMapMonsterBlobData monsterBlobData) {
		this.monsterBlobData = monsterBlobData;
	}

	public int getInstanceId() {
		return this.instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}
	
	/**
	 * Without mapData no point counts as safe.
	 */
	public boolean isSafeArea(float x, float z){
		if(null != mapData){
			return mapData.isSafe(x, z);
		}
		return false;
	}

	public int getId() {
		return this.template.getId();
	}

	public GameObjectType getType() {
		return GameObjectType.MAP;
	}

	public void visitRange(AOIEntity source, float x, float z, AOIVisitor visitor) {
		aoiArea.visitRange(source, x, z, visitor);
	}
	
	public void visitPlayer(MapUnit unit, float x, float z, float range, AOIVisitor visitor) {
		aoiArea.visitPlayer(unit == null ? null : unit.getAOIEntity(), 
				x, z, range, visitor);
	}
	
	public void visitRange(MapUnit unit, float range, AOIVisitor visitor) {
		aoiArea.visitRange(unit.getAOIEntity(), range, visitor);
	}

	public void visitRange(MapUnit unit, float x, float z, float range, AOIVisitor visitor) {
		aoiArea.visitRange(unit.getAOIEntity(), x, z, range, visitor);
	}
	
	/**
	 * Adapts a boolean VMapVisitor to the int-returning Visitor protocol through the shared
	 * cachedVisitor.
	 */
	public MapUnit visit(VMapVisitor visitor) {
		this.cachedVisitor.init(visitor);
		return this.objectsContainer.visit(cachedVisitor);
	}
	
	public List<MapUnit> getTypeObjects(GameObjectType type) {
		return this.objectsContainer.getTypeObjects(type);
	}
	
	static class VisitorWrapper implements Visitor<MapUnit> {
		VMapVisitor visitor;
		public void init(VMapVisitor visitor) {
			this.visitor = visitor;
		}
		
		/**
		 * Turns the boolean answer into the container's int code: true gives 1, false gives 2.
		 */
		public int visit(MapUnit object) {
			if(this.visitor.visit(object)) {
				return 1;
			} else {
				return 2;
			}
		}
	};

	/**
	 * Catches each unit's exception so that one failing update does not stop the rest of the walk.
	 */
	Visitor<MapUnit> unitsVisitor = new Visitor<MapUnit>() {
		@Override
		public int visit(MapUnit obj) {
			try {
				obj.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}
	};
	/**
	 * Order per tick: update all units, then drain removings, then respawn due entries in
	 * refreshObjs, then the throttled firewall and agent updates.
	 */
	public void update() {
		objectsContainer.visit(unitsVisitor);
		
		// Each dying unit gets one more update before removal. removeObject may put it into
		// refreshObjs, so it becomes a respawn candidate in this same pass.
		for(int i=0;i<removings.size();i++){
			MapUnit object = removings.get(i);
			object.update();
			removeObject(object);
		}
		removings.clear();
		// Non-monster entries whose time has come are just dropped from the list. Only monsters
		// are given a new position and revived.
		for(int i=0;i<refreshObjs.size();i++){
			MapUnit object = refreshObjs.get(i);
			// Example: removed at 1000 with refresh time 500, the entry is handled on the first
			// tick where Time.currTime is at least 1500.
			if(Time.currTime - object.getRemoveMapTime() >= object.getRefreshTime()){
				if(object.getType() == GameObjectType.MONSTER){
					// 随机出一个规定范围内的出生点
					Monster m = (Monster) object;
					int[] pos = m.randomPos();
					m.bornX = pos[0];
					m.bornZ = pos[1];
					m.setPosition(m.bornX, m.bornZ, true);
					
					m.relive(this, m.getPosition());
					m.setRvoPass(false);
					GAgent agent = m.getAgent();
					if(agent != null){
						agent.clear();
						agent.setPosition(m.bornX, m.bornZ, true);
					}
					
					if(NoticeManager.getDefault().isNoticeMonster(m.getId())){
						NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_MONSTER_BOSS_APPLEAR, m);
					}
				}
				// The post-decrement keeps i on the element that slid into the removed slot, so no
				// entry is skipped.
				refreshObjs.remove(i--);
			}
		}
		// Firewalls and agents are updated only when more than 200 units of Time.currTime have
		// passed since the last such update.
		if (Time.currTime - agentTime > 200) {
			agentTime = Time.currTime;
			firewallManager.update();
			
			if (agentManager != null) {
				agentManager.update();
			}
		}
	}
	
	public boolean findPath(Path path, Vector2f startPos, 
			Vector2f endPos, float entityRadius) {
		if (mapData != null) {
			return mapData.findPath(path, startPos, endPos, entityRadius);
		} else {
			path.addWaypoint(endPos, null);
			return true;
		}
	}
	
	public VMapManager getVMapManager() {
		return manager;
	}
	
	public TIntObjectHashMap<Sync> getSyncs() {
		return syncs;
	}
	
	public boolean hasPlayerInView(MapUnit source) {
		return aoiArea.hasPlayerInView(source.getX(), source.getZ());
	}
	
	/**
	 * Sends a packet to players found around the source entity. Players without a session are
	 * skipped, and so is the source itself unless containMe is set. A packet goes out only if the
	 * player's view list can see the source.
	 */
	static class BroadcastVisitor extends AOIVisitor {
	    
	    public int unitInstId;
	    public boolean containMe;
	    public CqPacket resp;
		
		@Override
		protected int visitImplement(AOIEntity source, AOIEntity entity) {
            MapUnit unit = entity.getMapUnit();
            if ( unit instanceof Player ) {
                Player player = (Player)unit;
                if ( player.getSession() == null ) {
                    return 1;
                }
                if ( !containMe && player.getInstanceId() == unitInstId ) {
                    return 1;
                }
                if(player.viewList.canSee(source.getMapUnit())) {
                	 player.getSession().send(resp);
                }
            }
            return 1;
		}
	}
	
	/**
	 * A single visitor reused for every broadcast; its three fields are overwritten just before
	 * each AOI walk.
	 */
	BroadcastVisitor bVisitor = new BroadcastVisitor();
	public void broadcast(int unitInstId, CqPacket resp, boolean containMe) {
	    bVisitor.unitInstId = unitInstId;
	    bVisitor.resp = resp;
	    bVisitor.containMe = containMe;
	    AOIManager.instance().visit(unitInstId, bVisitor);
	}
	
	public void broadcast(MapUnit sourceUnit, CqPacket resp, boolean containMe) {
	    if ( sourceUnit != null ) {
	        broadcast(sourceUnit.getInstanceId(), resp, containMe);
	    }
	}
	
	/**
	 * Reaches every player on this map through the typed index, with no range or view-list check,
	 * unlike broadcast.
	 */
	public void broadcastAll(final Player source,final CqPacket resp, final boolean containMe) {
        objectsContainer.visit(GameObjectType.PLAYER, new TObjectProcedure<MapUnit>(){
            @Override
            public boolean execute(MapUnit unit) {
                Player player = (Player)unit;
                if ( player.getSession() == null ) {
                    return true;
                }
                if ( !containMe && player == source ) {
                    return true;
                }
                player.getSession().send(resp);
                return true;
            }});
	}
	
	/**
	 * Returns a new list, so callers may change it without touching the container.
	 */
	public List<Player> getMapPlayerAll(){
		final List<Player> playerlist = new ArrayList<Player>();
		objectsContainer.visit(GameObjectType.PLAYER, new TObjectProcedure<MapUnit>(){
			@Override
			public boolean execute(MapUnit unit) {
				Player player = (Player)unit;
				if ( player!=null ) {
					playerlist.add(player);
				}
				return true;
			}});
		return playerlist;
	}
	
	/**
	 * Passing false to removeObject also takes each monster back out of refreshObjs, so cleared
	 * monsters do not respawn. The reverse walk of the typed visit lets removal happen during
	 * iteration.
	 */
	public void clearMonster() {
        objectsContainer.visit(GameObjectType.MONSTER, new TObjectProcedure<MapUnit>(){
            @Override
            public boolean execute(MapUnit unit) {
                removeObject(unit, false);
                return true;
            }});
	}
	
	public void visitMapObjByType(GameObjectType type, TObjectProcedure<MapUnit> procedure) {
		objectsContainer.visit(type, procedure);
	}
	
	public MapUnit getObject(int id) {
		return objectsContainer.getObject(id);
	}
	
	public MapUnit forEachUnit(Visitor<MapUnit> visitor) {
		return objectsContainer.visit(visitor);
	}
	
	/**
	 * A duplicate instance id is rejected by the container and returns false with no other effect.
	 * The three overloads differ only in whether the position is set before objectAddedToMap,
	 * which reads it for the AOI entry.
	 */
	public boolean addObject(MapUnit object) {
		boolean ret = objectsContainer.addObject(object);
		if (ret) {
            ObjectAccessor.addGameObject(object);
			object.setMap(this);
			objectAddedToMap(object);
			object.onEnterVMap();
            if ( object instanceof Player ) {
                EventManager.getDefault().fireEvent(object, 201, this);
            }
		}
		return ret;
	}
	
	public boolean addObject(MapUnit object, Vector2f position) {
		boolean ret = objectsContainer.addObject(object);
		if (ret) {
            ObjectAccessor.addGameObject(object);
			object.setMap(this);
			object.setPosition(position.x, position.y, true);
			objectAddedToMap(object);
			object.onEnterVMap();
			if ( object instanceof Player ) {
				EventManager.getDefault().fireEvent(object, 201, this);
			}
		}
		return ret;
	}
	
	public boolean addObject(MapUnit object, float x, float z) {
		boolean ret = objectsContainer.addObject(object);
		if (ret) {
            ObjectAccessor.addGameObject(object);
			object.setMap(this);
			object.setPosition(x, z, true);
			objectAddedToMap(object);
			object.onEnterVMap();
            if ( object instanceof Player ) {
                EventManager.getDefault().fireEvent(object, 201, this);
            }
		}
		return ret;
	}
	
	/**
	 * Detaches the unit and calls onLeaveVMap. NPCs and monsters with a positive refresh time are
	 * queued for respawn, stamped with the current time. An unknown id returns false and does
	 * nothing.
	 */
	public boolean removeObject(int instanceId) {
		MapUnit object = objectsContainer.removeObject(instanceId);
		if (object != null) {
			objectRemovedFromMap(object, false);
			object.onLeaveVMap();
			if ((object.getType() == GameObjectType.NPC || object.getType() == GameObjectType.MONSTER) && object.getRefreshTime() > 0) {
				object.setRemoveMapTime(Time.currTime);
				refreshObjs.add(object);
			}
            if ( object instanceof Player ) {
                EventManager.getDefault().fireEvent(object, 203, this);
            }
			return true;
		}
		return false;
	}
	public boolean removeObject(MapUnit object) {
		return removeObject(object.getInstanceId());
	}
	/**
	 * Because removeObject may have just queued the unit, passing false undoes that queueing.
	 */
	public boolean removeObject(MapUnit object, boolean needRefresh) {
		boolean ret = removeObject(object.getInstanceId());
		if (!needRefresh) {
			refreshObjs.remove(object);
		}
		return ret;
	}
	/**
	 * Skips onLeaveVMap, the respawn queue and the player leave event, and passes isForced true to
	 * the AOI removal.
	 */
	public boolean forcedRemoveObject(MapUnit object) {
		boolean ret = objectsContainer.removeObject(object);
		if (ret) {
			objectRemovedFromMap(object, true);
		}
		return ret;
	}
	
	/**
	 * Keeps two indexes that add and remove update together: all units by instance id, and per
	 * type value a list of the same units.
	 */
	public static class ObjectsContainer {
		private TIntObjectHashMapEx<MapUnit> objects;
		private TIntObjectHashMap<ArrayList<MapUnit>> typedObjects;
		
		public ObjectsContainer() {
			objects = new TIntObjectHashMapEx<MapUnit>();
			typedObjects = new TIntObjectHashMap<ArrayList<MapUnit>>();
		}
		
		public MapUnit getObject(int instId) {
			return objects.get(instId);
		}
		
		/**
		 * Duplicates are detected by instance id only. The type list for a type is created on
		 * first use.
		 */
		public boolean addObject(MapUnit object) {
			if (objects.contains(object.getInstanceId()) == false) {
				objects.put(object.getInstanceId(), object);
				
				ArrayList<MapUnit> sos = typedObjects.get(object.getType().getValue());
				if(sos == null){
					sos = new ArrayList<MapUnit>();
					typedObjects.put(object.getType().getValue(), sos);
				}
				sos.add(object);
				
				return true;
			}
			return false;
		}
		
		public boolean removeObject(MapUnit object) {
			return removeObject(object.getInstanceId()) != null;
		}
		
		/**
		 * Returns null for an unknown id. Otherwise it also drops the unit from its type list,
		 * found by the type it has now.
		 */
		public MapUnit removeObject(int id) {
			MapUnit ret;
			ret = objects.remove(id);
			if (ret != null) {
				ArrayList<MapUnit> sos = typedObjects.get(ret.getType().getValue());
				sos.remove(ret);
			}
			return ret;
		}
		
		public MapUnit visit(Visitor<MapUnit> visitor){
			return objects.visitValue(visitor);
			
		}

		/**
		 * Returns the live list or null for a type that was never added, so callers must check for
		 * null and must not change the list.
		 */
		public List<MapUnit> getTypeObjects(GameObjectType type){
			return this.typedObjects.get(type.getValue());
		}
		
		/**
		 * Walks the list from its end, so a procedure that removes the current unit does not shift
		 * the units still to be visited. Returning false stops the walk.
		 */
		public void visit(GameObjectType type, TObjectProcedure<MapUnit> procedure) {
			ArrayList<MapUnit> values = typedObjects.get(type.getValue());
			if (null == values) {
				return;
			}
			
			int size = values.size();
			for(int i=size-1;i>=0;i--) 
			{
				if (procedure.execute(values.get(i)) == false)
					break;
			}
		}
		
		/**
		 * Matches getId rather than the instance id and returns the first hit from a full scan.
		 */
		public MapUnit findObject(int id) {
			for (MapUnit unit : objects.valueCollection()) {
				if (unit.getId() == id) {
					return unit;
				}
			}
			return null;
		}
		
		public Creature findCreature(int id) {
			for (MapUnit unit : objects.valueCollection()) {
				if (unit instanceof Creature && ((Creature)unit).getId() == id) {
					return (Creature)unit;
				}
			}
			return null;
		}
		
		/**
		 * Deregisters each unit from ObjectAccessor before both indexes are emptied.
		 */
		public void clear() {
			objects.forEachValue(new TObjectProcedure<MapUnit>() { @Override public boolean execute(MapUnit obj) {
                    ObjectAccessor.removeGameObject(obj);
                    return true; }});
			objects.clear();
			typedObjects.clear();
		}
		
		public TIntObjectHashMap<MapUnit> getObjects(){
			return this.objects;
		}
	}

    public GameObjectRef ref() {
        return new GameObjectRef(getType(), getInstanceId());
    }

	public Instance getInstance() {
		return this.instance;
	}
	public void setInstance(Instance instance) {
		this.instance = instance;
	}

	/**
	 * The unit stays on the map until the next update drains removings.
	 */
	public void objectDie(MapUnit object) {
		removings.add(object);
	}
	
	public void objectAddedToMap(MapUnit obj) {
		if (obj.getType() == GameObjectType.PLAYER) {
			Player player = (Player)obj;
		}
		
		// Only non-players are added to the AOI manager here, keyed by unit instance id and filed
		// under this map's instanceId, at the unit's current position.
		if (obj.getType() != GameObjectType.PLAYER) {
			AOIManager.instance().addEntity(obj.getInstanceId(), getInstanceId(), obj.getPosition(), obj);
		}
	}
	
	/**
	 * Clears the map link and marks the unit passable for RVO before the AOI entry is removed.
	 */
	public void objectRemovedFromMap(MapUnit object, boolean isForced) {
		object.setRvoPass(true);
		object.setMap(null);
        AOIManager.instance().removeEntity(object.getInstanceId(), isForced);
	}
	
	public void objectRelive(MapUnit unit) {
		this.addObject(unit);
	}
	
	/**
	 * Scratch counts per packed cell id, (row << 16) | col, filled by dropVistor and cleared after
	 * each setDropPos call.
	 */
	TIntIntHashMap grid2Count = new TIntIntHashMap();
	/**
	 * A cell holding a combat unit is set to 100000, above any coverCount tried (0 to 100), so
	 * items never land on it. Each item on the ground adds one to its cell.
	 */
	AOIVisitor dropVistor = new AOIVisitor() {
		@Override
		protected int visitImplement(AOIEntity source, AOIEntity entity) {
			MapUnit unit = entity.getMapUnit();
			int row = (int)(entity.getPosition().y / DROP_GRID_SIZE);
			int col = (int)(entity.getPosition().x / DROP_GRID_SIZE);
			if (unit instanceof CombatUnit) {
				int gridId = (row << 16) | col;
				grid2Count.put(gridId, 100000);
			} else if (unit instanceof ItemMapObj) {
				int gridId = (row << 16) | col;
				int count = grid2Count.get(gridId);
				grid2Count.put(gridId, count + 1);
			}
			return 1;
		}
	};
	private static final float DROP_GRID_SIZE = 1.0f;
	private static final int DROP_RANGE = 3;
	private static final float DROP_RADIUS = 6.0f;
	/**
	 * Synchronized because grid2Count is shared. The AOI visit counts occupants within DROP_RADIUS
	 * of the centre of the drop cell; the finally block clears the counts even when no cell is
	 * found and an exception is thrown.
	 */
	public synchronized void setDropPos(float x, float z, ItemMapObj imo) {
		// 先统计周围格子的占用情况
		int baseRow = (int)(z / DROP_GRID_SIZE);
		int baseCol = (int)(x / DROP_GRID_SIZE);
		float gx = baseCol * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
		float gz = baseRow * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
		aoiArea.visitRange(gx, gz, DROP_RADIUS, dropVistor);
		try {
			setDropPos(grid2Count, x, z, imo, 0);
		} finally {
			grid2Count.clear();
		}
	}
	/**
	 * Looks first for cells with exactly coverCount items, starting at 0, then allows one more
	 * each time. Example: if every nearby cell holds one item, the pass with 0 fails and the pass
	 * with 1 succeeds.
	 */
	private void setDropPos(TIntIntHashMap grid2Count, float x, float z, ItemMapObj imo, int coverCount) {
		int baseRow = (int)(z / DROP_GRID_SIZE);
		int baseCol = (int)(x / DROP_GRID_SIZE);
		int grid = findDropGrid(grid2Count, baseRow, baseCol, 1, coverCount);
		if (grid >= 0) {
			int row = (grid >> 16);
			int col = (grid & 0x0000FFFF);
			imo.position.set(col* DROP_GRID_SIZE + DROP_GRID_SIZE/2, row * DROP_GRID_SIZE + DROP_GRID_SIZE/2);
		} else {
			// After the pass with coverCount 100 fails, the item is put at the centre of the
			// original cell and an IllegalArgumentException is thrown.
			if(coverCount < 100) {
				setDropPos(grid2Count, x, z, imo, ++coverCount);
			} else {
				imo.position.set(baseCol * DROP_GRID_SIZE + DROP_GRID_SIZE/2, baseRow * DROP_GRID_SIZE + DROP_GRID_SIZE/2);
				throw new IllegalArgumentException();
			}
		}
	}
	
	/**
	 * Checks the square ring at distance count around the base cell, clamped to the agent grid,
	 * and widens it up to DROP_RANGE. The base cell itself is never a candidate. Example: base
	 * (7,5) with count 1 tries row 8, columns 4 to 6, first.
	 */
	private int findDropGrid(TIntIntHashMap grid2Count, int baseRow, int baseCol, int count, int coverCount) {
		int c = 0, r = 0;
		int gridId = 0;
		
		int minx = baseCol - count;
		int maxx = baseCol + count;
		int miny = baseRow - count;
		int maxy = baseRow + count;
		int startC = Math.max(0, minx);
		int endC = Math.min(agentManager.columnCount-1, maxx);
		int startR = Math.max(0, miny);
		int endR = Math.min(agentManager.rowCount-1, maxy);
		r = endR;
		for (c = startC; c <= endC; ++c) {
			gridId = checkDropGrid(grid2Count, r, c, coverCount);
			if (gridId >= 0) {
				return gridId;
			}
		}
		r = startR;
		for (c = startC; c <= endC; ++c) {
			gridId = checkDropGrid(grid2Count, r, c, coverCount);
			if (gridId >= 0) {
				return gridId;
			}
		}
		// The side columns skip the first and last rows, which the row loops already covered.
		c = startC;
		for (r = startR+1; r <= endR-1; ++r) {
			gridId = checkDropGrid(grid2Count, r, c, coverCount);
			if (gridId >= 0) {
				return gridId;
			}
		}
		c = endC;
		for (r = startR+1; r <= endR-1; ++r) {
			gridId = checkDropGrid(grid2Count, r, c, coverCount);
			if (gridId >= 0) {
				return gridId;
			}
		}
		
		if (count < DROP_RANGE) {
			++count;
			return findDropGrid(grid2Count, baseRow, baseCol, count, coverCount);
		} else {
			return -1;
		}
	}
	
	/**
	 * A cell qualifies only if it holds exactly coverCount items, is not a wall in the agent grid
	 * and passes canPass at its centre. Otherwise -1 is returned.
	 */
	private int checkDropGrid(TIntIntHashMap grid2Count, int r, int c, int coverCount) {
		float x = c * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
		float z = r * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
		int gridId = (r << 16) | c;
		
		int hasCount = grid2Count.get(gridId);
		if (hasCount == coverCount) {
			if (agentManager.isWall(r, c) == false 
				&& this.canPass(x, z)) {
				return gridId;
			}
		}
		return -1;
	}
	
	/**
	 * Unlike the drop search, the cell under inPos is tried first. inPos.y is read as the z
	 * coordinate.
	 */
	public boolean findIdlePos(Vector2f inPos, Vector2f outPos) {
		int baseCol = (int)(inPos.x / DROP_GRID_SIZE);
		int baseRow = (int)(inPos.y / DROP_GRID_SIZE);
		float x = baseCol * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
		float z = baseRow * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
		if (!agentManager.isWall(baseRow, baseCol) && this.canPass(x, z)) {
			outPos.set(x, z);
			return true;
		}
		return findIdlePos(baseRow, baseCol, outPos, 1);
	}
	
	/**
	 * Same ring order as findDropGrid, but it ignores occupancy and widens up to 10 cells before
	 * giving up and returning false.
	 */
	private boolean findIdlePos(int baseRow, int baseCol, Vector2f outPos, int count) {
		int c = 0, r = 0;
		int minx = baseCol - count;
		int maxx = baseCol + count;
		int miny = baseRow - count;
		int maxy = baseRow + count;
		int startC = Math.max(0, minx);
		int endC = Math.min(agentManager.columnCount-1, maxx);
		int startR = Math.max(0, miny);
		int endR = Math.min(agentManager.rowCount-1, maxy);
		r = endR;
		for (c = startC; c <= endC; ++c) {
			float x = c * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			float z = r * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			if (!agentManager.isWall(r, c) && this.canPass(x, z)) {
				outPos.set(x, z);
				return true;
			}
		}
		r = startR;
		for (c = startC; c <= endC; ++c) {
			float x = c * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			float z = r * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			if (!agentManager.isWall(r, c) && this.canPass(x, z)) {
				outPos.set(x, z);
				return true;
			}
		}
		c = startC;
		for (r = startR+1; r <= endR-1; ++r) {
			float x = c * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			float z = r * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			if (!agentManager.isWall(r, c) && this.canPass(x, z)) {
				outPos.set(x, z);
				return true;
			}
		}
		c = endC;
		for (r = startR+1; r <= endR-1; ++r) {
			float x = c * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			float z = r * DROP_GRID_SIZE + DROP_GRID_SIZE/2;
			if (!agentManager.isWall(r, c) && this.canPass(x, z)) {
				outPos.set(x, z);
				return true;
			}
		}
		
		if (count < 10) {
			++count;
			return findIdlePos(baseRow, baseCol, outPos, count);
		} else {
			return false;
		}
	}
}
