/*
 * Keeps an ordered list of units that threaten the owner in a growable array with a separate
 * count. A unit added again moves to the end, so getLastThreat returns the most recently added
 * one. update drops entries whose unit no longer exists or is dead. It also drops those out of
 * range: a Monster owner uses its template's defence field, and any other owner uses 5.
 */
package com.xy.world.obj;

import com.xy.ObjectAccessor;
import com.xy.def.GameObjectType;
import com.xy.world.player.Player;

public class ThreatList {
    protected GameObjectRef[] enemies;
    protected int count;
    protected CombatUnit owner;

    public ThreatList(CombatUnit owner) {
        this.owner = owner;
        // Starts with room for two entries and grows by doubling.
        enemies = new GameObjectRef[2];
    }

    public int getCount() {
        return count;
    }

    /**
     * Copies the first count entries, so len must be at least count.
     */
    protected void setCapacity(int len) {
        GameObjectRef[] newEnemies = new GameObjectRef[len];
        System.arraycopy(enemies, 0, newEnemies, 0, count);
        enemies = newEnemies;
    }

    protected void expand(int newCount) {
        // Doubles once, which is enough for the single entry addUnit adds; a full capacity of 2
        // becomes 4.
        if (enemies.length < count + newCount) {
            setCapacity(enemies.length * 2);
        }
    }

    protected void pack() {
        // Shrinks only when more than two slots are spare; capacity 8 with count 3 becomes 5.
        if (enemies.length > count + 2) {
            setCapacity(count + 2);
        }
    }

    public void addUnit(GameObjectRef u) {
        // player attack player
        if (u != null) {
            // Null refs are ignored, and a Player owner never lists player refs.
            if (u.getType() != GameObjectType.PLAYER || !(owner instanceof Player)) {
            } else return;
        } else return;

        if (u.getInstanceId() == owner.getInstanceId()) return; // 不把自己挂上仇恨列表

        expand(1);

        // Any existing entry is removed without packing, then the ref is appended, so a re-added
        // unit moves to the end and is never listed twice.
        removeUnit(u, false);
        enemies[count++] = u;
    }

    public void removeUnit(GameObjectRef u) {
        removeUnit(u, true);
    }

    public void removeUnit(GameObjectRef u, boolean isPack) {
        boolean found = false;
        // Once the match is found, each later entry shifts left by one, keeping the relative
        // order.
        for (int i = 0; i < count; ++i) {
            if (enemies[i] != null) {
                if (enemies[i].equals(u)) {
                    found = true;
                    enemies[i] = null;
                } else if (found) {
                    enemies[i - 1] = enemies[i];
                    enemies[i] = null;
                }
            }
        }
        if (found)
            --count;

        if (isPack)
            pack();
    }

    public void update() {
        Monster m = null;
        if (owner instanceof Monster)
            m = (Monster) owner;

        // Walks backwards, because a removal shifts only the entries after it, and those have
        // already been visited.
        for (int i = count - 1; i >= 0; --i) {
            GameObjectRef ref = enemies[i];
            if (ref == null) {
                int ss = 0;
            }
            CombatUnit unit = (CombatUnit) ObjectAccessor.getGameObject(ref.instanceId);
            if (unit == null){
                removeUnit(ref);
            } else if (!unit.isAlive()) {
                removeUnit(ref);
            } else if (m != null) {
                if (m.overDis(unit, m.getTemplate().getDefenceField()))
                    removeUnit(ref);
            } else {
                if (owner.overDis(unit, 5))
                    removeUnit(ref);
            }
        }
    }

    public GameObjectRef getLastThreat() {
        if (count > 0)
            return enemies[count - 1];
        return null;
    }

    public GameObjectRef getThreatAt(int index) {
        if (index >= 0 && index < count)
            return enemies[index];
        return null;
    }

    /**
     * Resetting count and packing shrinks the array back to two slots if it had grown.
     */
    public void clear() {
        count = 0;
        pack();
    }

}
