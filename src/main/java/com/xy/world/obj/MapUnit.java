/*
 * Abstract base for objects shown on a map. It holds position, facing, radius and state, keeps
 * attached components, and connects the unit to the map's broadcast, the AOI manager and the map's
 * RVO agent manager. Movement calls such as setPosition, transfer and sendMoveStop update
 * position, AOI and agent, then record a MoveInfo, which handleMoveInfo later sends once and
 * invalidates. Property changes are queued as Sync objects through addSync, and syncInfo flushes
 * them in one packet. Facing is kept both as an angle and as a direction vector, and whichever was
 * set last is treated as authoritative.
 */
package com.xy.world.obj;

import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIManager;
import com.xy.def.GameObjectType;
import com.xy.map.VMap;
import com.xy.math.FastMath;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.util.LinkedListEx;
import com.xy.world.player.Player;
import com.xy.world.sync.Sync;
import com.xy.world.sync.Vector2fSync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jif.rvo2.GAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可显示在地图上的物体
 */
public abstract class MapUnit implements GameObject {

	private static final Logger log = LoggerFactory.getLogger(MapUnit.class);
	
	/**
	 * Shared instance-id counter. It starts at 100000000, so the first incrementAndGet, as in
	 * Monster's constructor, hands out 100000001.
	 */
	protected static final AtomicInteger ids = new AtomicInteger(1_0000_0000);
	public static final AtomicInteger testIds = new AtomicInteger(1); 

	// 状态
	public static final short STATE_IDLE = 0;
	/**
	 * State values are 0 and distinct powers of two (1, 2, 4 up to 32), so each non-idle state
	 * occupies its own bit of the short state field.
	 */
	public static final short STATE_RUN = 1;	
	public static final short STATE_ATTACK = 2; 
	public static final short STATE_RIDE = 4; 
	public static final short STATE_DIE = 8;	
	public static final short STATE_PARTY = 16; 
	public static final short STATE_PARTY_LEADER = 32;
	
	
	// 名字
	public String name;
	protected GameObjectType type;
	protected float refreshTime; // 刷新时间
	protected int removeMapTime = 1;

	protected boolean visible = true;
	public Vector2f position = new Vector2f();
	// 设置场景默认朝向
	protected static final int DEFAULT_ANGLE = 110;

	/**
	 * Facing is stored twice, here and in angle. angleChanged marks that the direction was set
	 * last, so angle must be recomputed from it before use.
	 */
	private Vector2f direction = new Vector2f();
	private float angle;
	private boolean angleChanged;
	
	protected VMap map;
	

	// 状态
	public short state;
	protected float radius;

	protected boolean isStatic = false;
	/**
	 * Pending property changes. Access is guarded by synchronizing on this list, and each syncInfo
	 * call empties it.
	 */
	protected List<Sync> syncs = new ArrayList<>();
	
	/**
	 * When true the unit takes no part in RVO avoidance and has no agent registered with the map's
	 * agentManager.
	 */
	private boolean rvoPass;
	AOIEntity aoiEntity;
	
	public GAgent agent;
	
	private boolean moving;
	/**
	 * Last recorded movement. collectMoveInfo and sendMoveStop write it, and handleMoveInfo
	 * consumes it once by resetting valid.
	 */
	protected MoveInfo moveInfo;
	LinkedListEx<Component> comps = new LinkedListEx<>();
	
	public void addComponent(Component comp)
	{
		comps.add(comp);
	}
	
	/**
	 * Scans the list in order and returns the first component whose runtime class equals clazz
	 * exactly. A subclass of clazz does not match, and null is returned when nothing matches.
	 */
	public <T extends Component> T getComponent(Class<T> clazz)
	{
		LinkedListEx.Node<Component> node = comps.peekFirstNode();
		while (node != null)
		{
			Component c = node.getItem();
			node = node.next();
			if (c.getClass() == clazz) {
				return (T)c;
			}
		}
		return null;
	}
	
	/**
	 * Same scan, but it matches on the component's instance id; the first match wins.
	 */
	public Component getComponent(int instanceId)
	{
		LinkedListEx.Node<Component> node = comps.peekFirstNode();
		while (node != null)
		{
			Component c = node.getItem();
			node = node.next();
			if (c.getInstanceId() == instanceId) {
				return c;
			}
		}
		return null;
	}
	
	/**
	 * Scratch list reused by syncInfo so that no list is allocated per call. It is only touched
	 * while the syncs lock is held.
	 */
	ArrayList<Sync> tmpSyns = new ArrayList<>();
	/**
	 * Sends every pending sync whose broadcast() is true in a single packet to the map's viewers,
	 * excluding this unit itself. Afterwards all pending syncs are dropped, including those that
	 * did not ask to be broadcast, so none is retried.
	 */
	public void syncInfo() {

		synchronized (syncs) {
			int size = syncs.size();
			if (size > 0) {

				tmpSyns.clear();

				int count = syncs.size();
				for (int i = 0; i < count; i++) {
					Sync sync = syncs.get(i);
					if (sync.broadcast()) {
						tmpSyns.add(sync);
					}
				}
				boolean needSend = tmpSyns.size() > 0;
				if (needSend) {
					CqPacket resp = new CqPacket((short) 3029);
					resp.put("i", getInstanceId());
					resp.putSyncs("syncs", tmpSyns);
					broadcast(resp, false);
				}

				syncs.clear();
			}
		}
	}

	/**
	 * Sends the recorded move at most once. With no map, or an already consumed record, nothing is
	 * sent. Otherwise the packet goes out only if some player can see this unit, and valid is
	 * cleared either way, so later calls do nothing until new movement is collected.
	 */
	public void handleMoveInfo() {
		if (map == null && moveInfo != null) {
			moveInfo.valid = false;
		}

		if (moveInfo != null && moveInfo.valid) {
			if (!map.hasPlayerInView(this)) { // 都看不到我，不需要同步啊
			} else {
				CqPacket moveResp = createMoveResp(moveInfo);
				// 需要广播
				broadcast(moveResp, moveInfo.sendMe);

			}
			moveInfo.valid = false;
		}

	}

	/**
	 * Builds the move packet from a recorded snapshot; s is 1 for a stop and 0 while moving.
	 */
	protected CqPacket createMoveResp(MoveInfo mi) {
		CqPacket moveResp = new CqPacket((short) 3140);
		moveResp.put("i", getInstanceId());
		moveResp.put("x", mi.cx);
		moveResp.put("z", mi.cz);
		moveResp.put("a", mi.angle);
		moveResp.put("s", mi.stop ? (byte) 1 : (byte) 0);
		return moveResp;

	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
	public AOIEntity getAOIEntity() {
		return aoiEntity;
	}
	
	public void setAOIEntity(AOIEntity aoiEntity) {
		this.aoiEntity = aoiEntity;
	}
	

	public GAgent getAgent() {
		return agent;
	}

	public void setAgent(GAgent agent) {
		this.agent = agent;
	}
	public boolean isConnectUnit = false;
	
	public MapUnit(GameObjectType type) {
		this.type = type;
		setAngle(DEFAULT_ANGLE);
	}

	/**
	 * Without a map only the flag changes and the agent is left as is. Turning passing on
	 * unregisters the agent. Turning it off creates an agent on first use (second argument 1 for
	 * players, 10 otherwise) or re-registers the existing one, then copies in the current position
	 * and, for a BaseUnit, its move speed.
	 */
	public void setRvoPass(final boolean rvoPass) {
		this.rvoPass = rvoPass;
		if (getMap() == null) {
			return;
		}

		if (rvoPass) {
			if (this.agent != null) {
				this.agent = getMap().agentManager.removeAgent(this.agent);
			}
		} else {
			if (this.agent == null) {
				this.agent = getMap().agentManager.addAgent(this, (this instanceof Player ? 1 : 10));
			} else {
				getMap().agentManager.addAgent(this.agent);	
			}
			
			this.agent.setLocalPosition(position);
			if(this instanceof BaseUnit){
				this.agent.setSpeed(((BaseUnit)this).moveSpeed);
			}
		}
	}

	public boolean getRvoPass() {
		return this.rvoPass;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public GameObjectType getType() {
		return type;
	}

	public float getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(float refreshTime) {
		this.refreshTime = refreshTime;
	}

	public int getRemoveMapTime() {
		return removeMapTime;
	}

	public void setRemoveMapTime(int removeMapTime) {
		this.removeMapTime = removeMapTime;
	}
 
	public List<Sync> getSyncs() {
		return syncs;
	}

	public synchronized void addSync(Sync sync) {
		synchronized (syncs) {
			syncs.add(sync);
		}
	}

	protected GameObjectRef ref;

	@Override
	public GameObjectRef ref() {
		if (ref == null) {
			ref = new GameObjectRef(type, getInstanceId());
		}
		return ref;
	}
	 
	public Vector2f getPosition() {
		return position;
	}

	/**
	 * 移动到位
	 * @param x
	 * @param z
	 */
	public void transfer(float x, float z) {		
		// Teleport. The new position is pushed as a sync and flushed at once, facing is reset to
		// DEFAULT_ANGLE, and a stop move is recorded. sendMe keeps the previous record's choice,
		// or defaults to true when no record exists.
		position.set(x,z);
		setAngle(DEFAULT_ANGLE);
		addSync(new Vector2fSync(1, position, true,true));		
		syncInfo();
		
		collectMoveInfo(true, moveInfo==null ? true:moveInfo.sendMe);
		
		// The AOI grid and the RVO agent follow the jump too. Clearing the agent's desired target
		// stops it steering toward a goal chosen before the teleport.
		AOIManager.instance().moveEntity(this.getInstanceId(), position);
		if(agent != null){
			agent.setLocalPosition(x, z);
			agent.setDesireTarget(null);
			
		}
	}
	
	
	public void setPosition(Vector2f pos, boolean stop) {
		setPosition(pos.x, pos.y, stop,false);
	}

	public void setPosition(float x, float z, boolean stop) {
		setPosition(x, z, stop,false);
	}

	
	
	public void setPosition(float x, float z, boolean stop, boolean sendMe) {
		// The update is skipped when the point moved less than 0.0001 on both axes and the moving
		// flag already equals !stop. Example: a moving unit at (10, 5) called with (10, 5,
		// stop=false) returns at once, while the same call with stop=true goes through, clears
		// moving and records a stop.
		float dx = Math.abs(x - position.x);
		float dz = Math.abs(z - position.y);
		// 静止不动时，不需要更新位置，除非正好当前是运动状态，需要将当前状态改成不运动状态
		if (dx < 0.0001f && dz < 0.0001f && isMoving() == !stop) {
			return;
		}

		// Position, AOI, moving flag and agent are all updated before collectMoveInfo, so the
		// recorded snapshot reflects the new state.
		position.set(x,z);
		AOIManager.instance().moveEntity(this.getInstanceId(), position);
		
		setMoving(!stop);
		if( agent != null ){
			agent.setLocalPosition(x, z);
		}
		collectMoveInfo(stop, sendMe);
	}
	
	
	protected void sendMove(boolean sendMe) {
		// Unlike handleMoveInfo, this broadcasts the current position immediately without checking
		// viewers. It then invalidates the pending record so the same move is not sent a second
		// time.
		if (moveInfo == null) {
			moveInfo = new MoveInfo();
		}
		
		CqPacket moveResp = new CqPacket((short) 3140);
		moveResp.put("i", getInstanceId());
		moveResp.put("x", position.x);
		moveResp.put("z", position.y);
		moveResp.put("a", getClientAngle());
		moveResp.put("s", !isMoving() ? (byte) 1 : (byte) 0);
		// 需要广播
		broadcast(moveResp, sendMe);
		moveInfo.valid = false;
	}
	
	public void collectMoveInfo(boolean stop, boolean sendMe) {
		// Records only when there is no map or some player can see the unit; otherwise the
		// existing record is left untouched.
		if (getMap() == null || getMap().hasPlayerInView(this)) {
			try {
				if (moveInfo == null) {
					moveInfo = new MoveInfo();
				}
				moveInfo.cx = position.x;
				moveInfo.cz = position.y;
				moveInfo.angle = getClientAngle();
				moveInfo.stop = stop;
				moveInfo.sendMe = sendMe;
				moveInfo.valid = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public void sendMoveStop() {
		// The agent's goal is always cleared, but only a unit flagged as moving records a stop
		// move, with sendMe false. A unit that is already idle records nothing.
		if(null != agent){
			agent.setDesireTarget(null);
		}
		// 重新广播位置,这里对象的位置可能没有移动
		if (isMoving()) {
			setMoving(false);
			if (moveInfo == null) {
				moveInfo = new MoveInfo();
			}
			
			moveInfo.cx = position.x;
			moveInfo.cz = position.y;
			moveInfo.angle = getClientAngle();
			moveInfo.stop = true;
			moveInfo.sendMe = false;
			moveInfo.valid = true;
		}
	}

	public float getX() {
		return position.x;
	}

	public float getZ() {
		return position.y;
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
		}
	}
	
	public boolean isVisible() {
		return visible;
	}

	public VMap getMap() {
		return map;
	}

	/**子类可处理进入地图后的行为*/
	public abstract void onEnterVMap();

	/**子类可处理离开地图后的行为*/
	public abstract void onLeaveVMap();

	/**
	 * 创建一个与自己类型相同的新实例
	 * @return
	 */
	public abstract MapUnit newMapUnit();
	
	public void broadcast(CqPacket resp, boolean containMe)
	{
		if (getMap() != null) {
			getMap().broadcast(this, resp, containMe);
		}
	}
	
	
	/**是否在指定对象的指定距离内*/
	public boolean inRange(MapUnit t, float dist)
	{
		// Units on different maps, compared by reference, are never in range. A distance exactly
		// equal to dist counts as in range.
		if (getMap() != t.getMap()) {
			return false;
		}
		float d = position.distance(t.position);
		return d <= dist;
	}
	
	
	public abstract SubData serialize();

	public abstract void stopMoving();
	
	public abstract boolean canMove();
	
	/** 是否就绪，可加入地图 */
	public boolean isReady() {
		return true;
	}

	public Vector2f getDirection() {
		return direction;
	}
	public void setDirection(float x, float z) {
		direction.set(x, z);
		angleChanged = true;
	}

	public boolean setDirection(Vector2f direction) {
		if (direction != null && !this.direction.equals(direction)) {
			this.direction.set(direction);
			angleChanged = true;
			return true;
		}
		return false;
	}

	public void setAngle(float angle) {
		// Only a change larger than 0.0001 is applied. Applying it rewrites direction from the
		// angle and clears angleChanged, because the angle is now the authoritative value.
		if (FastMath.abs(this.angle - angle) > 0.0001f){
			angleChanged = false;
			this.angle = angle;
			FastMath.getForward(angle, direction);
		}
	}

	public float getAngle() {
		// After setDirection, the angle is recomputed from the direction once and cached until the
		// direction changes again.
		if (angleChanged) {
			angleChanged = false;
			angle = FastMath.getAngle(direction);
		}
		return angle;
	}
	
	/**客户端朝向与服务器朝向差90度*/
	public float getClientAngle() {
		if (angleChanged) {
			angleChanged = false;
			angle = FastMath.getAngle(direction);
		}
		// Example: the default server angle 110 is reported to clients as 200.
		return angle + 90;
	}



	// 是否达到攻击距离
	public boolean reachDis(MapUnit other, float disValue){
		// Compares squared distances to avoid a square root; the limit is both radii plus
		// disValue. Example: radii 0.5 and 1 with disValue 2 give 3.5, squared 12.25, so units 3
		// apart (9) are within reach.
		float dis = radius + other.radius + disValue;
		float dis2 = position.distanceSquared(other.position);
		boolean r =  dis2 < dis*dis;
		return r ;
	}

	// 是否超过预定范围
	public boolean overDis(MapUnit other, float disValue) {
		float dis = radius + other.radius + disValue;
		float dis2 = position.distanceSquared(other.position);
		// The test is strictly greater, so a unit exactly on the limit counts neither as within
		// reach nor as over the distance.
		return dis2 > dis * dis;
	}
		
	public void setMap(VMap map) {
		// Points an existing agent at the new map's agentManager. Passing null leaves the agent
		// bound to the old one.
		this.map = map;
		if (map != null && agent != null) {
			agent.setAgentManger(map.agentManager);
		}
	}

	public boolean isMoving() {
		return moving;
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}
}
