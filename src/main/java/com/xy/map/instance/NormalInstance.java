/*
 * Tracks one instance's maps, the players in it and its lifetime: players are counted in and out,
 * and each update decides whether the instance has ended, either by staying empty too long or
 * because all of its bosses have died. update returns true while the instance lives. Once timeOut
 * is set, the next call returns false, and that is the signal the owning manager uses to drop the
 * instance, so ending it takes two updates. Maps are registered with addVMap, which also points
 * each map back at this instance.
 */
package com.xy.map.instance;

import com.xy.ObjectAccessor;
import com.xy.item.PlayerTransaction;
import com.xy.map.AddToMapException;
import com.xy.map.VMap;
import com.xy.template.MapTemplate;
import com.xy.world.obj.Creature;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import jif.util.Time;

public class NormalInstance implements Instance {

    /**
     * Shared by every instance; the first id handed out is 1.
     */
    protected final static AtomicInteger ids = new AtomicInteger();

    public int id;

    public int createTime;

    public MapTemplate mapCopy;

    public int lastLeaveTime;

    /**
     * addPlayer raises it and removePlayer lowers it; the empty-instance timeout is only checked
     * while it is 0.
     */
    public int playerCount;

    public TIntObjectHashMap<InstanceVMap> maps = new TIntObjectHashMap<InstanceVMap>();

    public boolean timeOut;

    public Set<GameObjectRef> refs = new HashSet<GameObjectRef>();

    public int closeTime;

    public ArrayList<Creature> boss = new ArrayList();

    public int dieBossCount = 0;

    /**
     * True when no map copy was given; getName then falls back to the name of a map this instance
     * holds.
     */
    public boolean simple = false;

    public NormalInstance(MapTemplate mapCopy, int createTime) {
        this.id = ids.incrementAndGet();
        this.mapCopy = mapCopy;
        this.createTime = createTime;
        // Starting the empty clock at creation lets an instance that nobody ever enters time out
        // too.
        this.lastLeaveTime = createTime;

        this.timeOut = false;
        if (mapCopy == null) {
            this.simple = true;
        }
    }

    public void addVMap(InstanceVMap vmap) {
        maps.put(vmap.getId(), vmap);
        vmap.setInstance(this);
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        if (mapCopy != null) {
            return mapCopy.getName();
        } else {
            // Returns the name of whichever map the collection yields first, or an empty string
            // when no map has been added.
            for (VMap vMap : maps.valueCollection()) {
                return vMap.getName();
            }
            return "";
        }
    }

    @Override
    public VMap getMap(int mapId) {
        return maps.get(mapId);
    }

    public String check(Player player) {
        if (this.mapCopy == null) {
            return "";
        } else {
            return "";

        }
    }

    public boolean update() {
        if (timeOut) {
            return false;
        }
        // 5 * 60 * 1000 = 300000 units of Time.currTime must pass after the last player left; e.g.
        // a last leave at 1000 times out once currTime reaches 301000.
        if (playerCount == 0 && Time.currTime - lastLeaveTime >= 5 * 60 * 1000) {
            this.timeOut = true;
            return true;
        }
        // With an empty boss list, or only null entries, this ends false and the instance is left
        // to the idle timer.
        boolean bossAllDie = true;
        int dieCount = 0;
        boolean hasBoss = false;
        for (Creature c : boss) {
            if (c != null) {
                hasBoss = true;
                bossAllDie &= !c.isAlive();
                if (!c.isAlive()) {
                    dieCount++;
                }
            }
        }
        // Example: bosses [dead, alive] give hasBoss true, dieCount 1 and bossAllDie false; [dead,
        // dead] make bossAllDie true.
        bossAllDie &= hasBoss;
        // dieBossCount keeps the count seen on the previous update, so this block runs only on
        // updates where that count changes.
        if (dieCount != dieBossCount) {
            dieBossCount = dieCount;
            Iterator<GameObjectRef> ite = refs.iterator();
            while (ite.hasNext()) {
                GameObjectRef ref = ite.next();
                Player p = (Player) ObjectAccessor.getGameObject(ref.getInstanceId());
                if (p != null && p.getMap() != null && p.getMap().getInstance() != null
                        && p.getMap().getInstance() instanceof NormalInstance) {
                    if (p.getMap().getInstance().getId() == id) {

                    }

                } else {

                }
            }
        }

        // When all bosses are dead and nobody is inside, the instance ends at once instead of
        // waiting out the empty period.
        if (bossAllDie && playerCount == 0) {
            this.timeOut = true;
            return true;
        }
        if (bossAllDie && !timeOut) {
            if (!this.simple) {

            }

        }
        return true;
    }

    @Override
    public void addPlayer(Player player) throws AddToMapException {
        attach(player.ref());
        playerCount++;
    }

    @Override
    public void removePlayer(Player player) {
        // Reaching 0 stamps lastLeaveTime, which starts the empty-instance timeout checked in
        // update.
        playerCount--;
        if (playerCount == 0) {
            lastLeaveTime = Time.currTime;
        }
    }

    @Override
    public void loadingFinished(Player player) {

    }

    @Override
    public long getMapMask(int instanceId) {
        return 0;
    }

    public InstanceType getInstanceType() {
        return InstanceType.NORMAL;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void attach(GameObjectRef ref) {
        this.refs.add(ref);
    }

    public void out(Player player) {
        MapTemplate copy = this.mapCopy;
        if (copy != null) {
            PlayerTransaction plx = null;
        }

    }

}
