/*
 * Gives a map unit level, experience, hit points, mana and a life state, and publishes each change
 * of these to clients through queued IntSync entries. The hp and mp setters queue a sync only when
 * the value really changes; the add and dec helpers clamp the result and can also queue the
 * applied delta first. The die methods and relive flip the alive flag once per transition, keep
 * death details and the map the unit died on, and notify listeners. update ticks the attached
 * components each call and drops those that report themselves destroyed.
 */
package com.xy.world.obj;

import com.xy.def.GameObjectType;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.util.LinkedListEx;
import com.xy.world.sync.IntSync;

import jif.event.Event;
import jif.event.EventManager;
import jif.updater.Updatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseUnit extends MapUnit{
    
    private static final Logger log = LoggerFactory.getLogger(BaseUnit.class);
    
    /** 实例ID */
    protected int instanceId = -1;

    /** 等级 */
    protected int level;

    /** 经验 */
    protected long exp;

    /**
     * Set by die() to the map the unit was on at that moment; relive does not clear it.
     */
    protected VMap preVMap;

    /**
     * Details of the latest death; set in die(DieInfo) and reset to null by relive.
     */
    protected DieInfo dieInfo;
    
    /** Killer handed from die(GameObject) to die(DieInfo) for the event and log. */
    private GameObject dieSource;
    
    /**
     * Guards die and relive so each acts only on a real change of state; repeated calls are
     * ignored.
     */
    protected boolean alive;
    
    protected int hp;
    
    /** 最大血量 */
    protected int maxHp;
    
    protected int mp;
    
    /** 最大魔法值 */
    protected int maxMp;
    
    /**
     * 移动速度
     */
    public float moveSpeed = 3;
    
    protected Vector2f targetPosition;
    
    public BaseUnit(GameObjectType type){
        super(type);
        // Units start alive, so the first die() call takes effect.
        alive = true;
    }
  
    @Override
    public int getInstanceId(){
        return instanceId;
    }
    
    public void setInstanceId(int instanceId){
        this.instanceId =instanceId;
    }
  
    /**
     * Offsets the current position by direct scaled by distance, e.g. position (1,2), direct
     * (1,0), distance 3 gives (4,2).
     */
    public Vector2f moveDirection(Vector2f direct, float distance){
        return position.add(direct.mult(distance));
    }
    
    /**
     * 设置等级
     * @param level
     */
    public void setLevel(int level){
        // Negative levels are rejected; an equal value leaves the field untouched.
        if (level < 0){
            throw new IllegalArgumentException();
        }
        if (this.level != level){
            this.level = level;
        }
    }

    /**
     * 获取等级
     * @return
     */
    public int getLevel(){
        return level;
    }

    /**
     * 获取经验
     * @return
     */
    public long getExp(){
        return exp;
    }

    /**
     * 设置经验
     * @param exp
     */
    public void setExp(long exp){
        // Negative experience is rejected with an exception.
        if (exp < 0){
            throw new IllegalArgumentException();
        }
        if (this.exp != exp){
            this.exp = exp;
        }
    }

    @Override
    public boolean canMove() {
        return false;
    }

    @Override
    public MapUnit newMapUnit() {
        return null;
    }
    
    /** 清除奔跑状态位 */
    public void onIdle() {
        // Clears only the lowest bit of state; all other bits keep their values.
        state &= ~1;
    }
    
    /** 设置奔跑状态位 */
    public void onRun() {
        state |= 1;
    }

    @Override
    public void onEnterVMap() {
        
    }

    @Override
    public void onLeaveVMap() {
        
    }

    /* (non-Javadoc)
     * @see com.xy.world.obj.GameObject#update()
     */
    @Override
    public void update() {
        // The next node is read before the current one is handled, so removing a destroyed
        // component does not break the walk. Each component is handled in its own try block, so an
        // exception in one does not stop the rest from being updated.
        Component c;
        LinkedListEx.Node<Component> node = comps.peekFirstNode();
        LinkedListEx.Node<Component> nextNode;
        while( node != null ){
            c = node.getItem();
            nextNode = node.next();
            try {
                if( c.isDestroy() ){
                    comps.remove(node);
                }else{
                    if( c instanceof Updatable ){
                        ((Updatable) c).update();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            node = nextNode;
        }
    }
    
    @Override
    public void stopMoving(){
        // Stopping clears only the run bit; no position or target is changed here.
        onIdle();
    }
    
  
    
  
    
    public void onDie(DieInfo dieInfo){
      
    }
    
    /**
     * 角色死亡时调用，而且设置死亡状态
     * 
     * @param dieInfo
     */
    public void die(DieInfo dieInfo) {
        // A unit that is already dead is left alone, so no second sync, event or log line is
        // produced.
        if( alive == false ){
            return;
        }
        alive = false;
        this.dieInfo = dieInfo;
        
        // Queues the death as a sync entry carrying 0; relive queues the same code carrying 1.
        addSync(new IntSync(39,0,true,true));
       
        onDie(dieInfo);
        
        // Remembers the map as it is at death, before listeners of the event run.
        VMap map = getMap();
        setPreVMap(map);
        
        try {
            // The event carries this unit and dieSource, which is non-null only when the call came
            // through die(GameObject). A listener exception is caught so the log line is still
            // written.
            EventManager.getDefault().fireEvent(new Event(903, this,dieSource));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing killer is logged as -1 for both its type and its instance id.
        log.info("[DIE]" + "TYPE[" + getType().getValue() + "]ID[" + getInstanceId() + "]" + "STYPE["
                + (dieSource == null ? -1 : dieSource.getType().getValue()) + "]" + "SID["
                + (dieInfo.sourceRef == null ? -1 : dieInfo.sourceRef.instanceId) + "]");
    }

    /**
     * 角色死亡时调用，而且设置死亡状态
     */
    public void die() {
    	// A death with no killer, stamped with the current wall-clock time in milliseconds.
    	die(new DieInfo(null, System.currentTimeMillis()));
    }
    
    /**
     * 角色死亡时调用，而且设置死亡状态
     * 
     * @param source 杀人来源
     */
    public void die(GameObject source) {
    	// source must not be null, because ref() is called on it first.
    	// The killer is passed on so die(DieInfo) fires the event and logs once with it.
    	dieSource = source;
    	try {
    		die(new DieInfo(source.ref(), System.currentTimeMillis()));
    	} finally {
    		// Cleared in finally so a later direct die(DieInfo) call never sees a stale killer,
    		// even if the first call threw.
    		dieSource = null;
    	}
    }
    
    /***
     * 
     * @param map
     * @param position
     */
    public void relive(VMap map, Vector2f position) {
        // A living unit is left unchanged.
        if (alive) {
            return;
        }
        alive = true;
        dieInfo = null;
        
        addSync(new IntSync(39,1,true,true));
       
        // Restores hit points to the current maximum; setHp syncs only if this changes the value.
        setHp(maxHp);
        onRelive();
        // With a null map the unit is revived without being announced to any map.
        if (map != null) {
            map.objectRelive(this);
        }
        if (type == GameObjectType.MONSTER) {
            ((Monster) this).buffs.reliveClear(); 
        }
    }
    
    /**
     * 角色复活时调用
     */
    public void onRelive(){
       
    }
    
    public boolean isAlive() {
        return alive;
    }

    public void setPreVMap(VMap preVMap) {
        this.preVMap = preVMap;
    }

    public VMap getPreVMap() {
        return preVMap;
    }
    
    /***************** 血量和魔法 ********************/
    
    /**
     * 设置血量，只有当血量有变化时才同步
     * 
     * @param hp
     */
    public void setHp(int hp) {
        // Negative hit points are rejected; there is no check against maxHp here.
        if (hp < 0) {
            throw new IllegalArgumentException();
        }
        if (this.hp != hp) {
            this.hp = hp;
            addSync(new IntSync(17, hp, true, true));
        }
    }
    
    public int getHp() {
        return hp;
    }
    
    /**
     * Clamps at zero. With hp 30 and value 50 the result is 0, while the queued delta is -50, the
     * requested amount.
     */
    public void decHp(int value,boolean isSync){
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        if( value == 0 ){
            return;
        }
        int v = Math.max(getHp() - value, 0);
        if( isSync ) addSync(new IntSync(37,-value, true, true));
        
        setHp(v); 
    }
 
    /**
     * Returns the amount actually applied. With hp 90, maxHp 100 and value 25 it sets 100 and
     * returns 10; at full hp it returns 0 and queues no delta.
     */
    public int addHp(int value, boolean isSync) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        if( value == 0 ){
            return 0;
        }
        int oldHp = getHp();
        int v = Math.min(getMaxHp(), getHp() + value);
        int delta = v - oldHp;
        if (delta > 0) {
            if (isSync)
                addSync(new IntSync(37, delta, true, true));
        }
        setHp(v);
        return delta;
    }
    

    /**
     * Same clamping as decHp: mp never goes below 0, and the queued delta is the requested value.
     */
    public void decMp(int value, boolean isSync) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        if( value == 0 ){
            return;
        }
        int v = Math.max(getMp() - value, 0);
        if (isSync) addSync(new IntSync(38,-value , true, true));
        setMp(v);
    }
    
    /**
     * With mp 40, maxMp 50 and value 30 it sets 50 and returns 10.
     */
    public int addMp(int value, boolean isSync) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        if( value == 0 ){
            return 0;
        }
        int oldMp = getMp();
        int v = Math.min(getMaxMp(), getMp() + value);
        int delta = v - oldMp;
        if (delta > 0) {
            if (isSync)
                addSync(new IntSync(38, delta, true, true));
        }
        setMp(v);
        return delta;
        
    }
    
    /**
     * 返回最大血量
     * 
     * @return
     */
    public int getMaxHp() {
        return maxHp;
    }
    
    /**
     * 设置最大血量
     * 
     * @param maxHp
     */
    public void setMaxHp(int maxHp) {
        // Changing the maximum does not clamp the current hit points.
        if (this.maxHp != maxHp) {
            this.maxHp = maxHp;
            addSync(new IntSync(18, maxHp, true,false));
        }
    }
    
    /**
     * 获取魔法值
     * 
     * @return
     */
    public int getMp() {
        return mp;
    }

    /**
     * 设置魔法值
     * 
     * @param mp
     */
    public void setMp(int mp) {
        if (this.mp != mp) {
            this.mp = mp;
            addSync(new IntSync(19, mp, true, true));
        }
    }

    /**
     * 返回魔法最大值
     * 
     * @return
     */
    public int getMaxMp() {
        return maxMp;
    }
    
    /**
     * 设置魔法值最大值
     * 
     * @param maxMp
     */
    public void setMaxMp(int maxMp) {
        if (this.maxMp != maxMp) {
            this.maxMp = maxMp;
            addSync(new IntSync(20, maxMp, true, true));
        }        
    }
    
}
