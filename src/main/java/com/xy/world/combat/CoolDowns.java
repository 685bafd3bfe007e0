/*
 * Tracks one unit's cooldowns by integer id, plus one shared cooldown end time, both measured
 * against Time.currTime. add and remove notify registered listeners, while update silently drops
 * expired entries through the shared TimeProcedure. isAtCoolDown is true while the shared end time
 * has not passed or while an entry for the id is still held.
 */
package com.xy.world.combat;

import com.xy.world.obj.CombatUnit;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.List;

import jif.updater.Updatable;
import jif.util.Time;

/**
 * 
 *  冷却时间管理
 * 
 */
public class CoolDowns implements Updatable {

	protected TIntObjectHashMap<CoolDown> coolDowns = new TIntObjectHashMap<CoolDown>();

	protected int commonCoolDownTime;

	List<CoolDownsListener> listeners = new ArrayList<CoolDownsListener>(3);

	protected CombatUnit owner;

	protected static final TimeProcedure procedure = new TimeProcedure();

	public CoolDowns(CombatUnit owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Replaces any earlier shared end time rather than extending it.
	 */
	public void addCommonCoolDownTime(int time) {
		commonCoolDownTime = Time.currTime + time;
	}

	public void addListener(CoolDownsListener l) {
		listeners.add(l);
	}

	/**
	 * 
	 * @param startTime
	 * 			现在服务器时间
	 * @param endTime
	 * 			预计结束时间
	 */
	public CoolDown add(int id, int startTime, int endTime) {
		// A repeat id only ever moves endTime later and keeps its start time. Listeners are
		// notified in both cases.
		CoolDown cd = coolDowns.get(id);
		if (cd != null) {
			if (cd.endTime < endTime) {
				cd.endTime = endTime;
			}
			notifyCoolDownAdded(cd);
			return cd;
		}
		cd = new CoolDown(id, startTime, endTime);
		coolDowns.put(id, cd);

		notifyCoolDownAdded(cd);

		return cd;
	}

	protected void notifyCoolDownAdded(CoolDown cd) {
		for (CoolDownsListener l : listeners) {
			l.coolDownAdded(cd);
		}
	}

	protected void notifyCoolDownRemoved(CoolDown cd) {
		for (CoolDownsListener l : listeners) {
			l.coolDownRemoved(cd);
		}
	}

	/**
	 * Removes entries whose end time has passed, and always returns false.
	 */
	public boolean update() {
		coolDowns.retainEntries(procedure);
		return false;
	}

	public CoolDown remove(int id) {
		CoolDown cd = coolDowns.remove(id);
		if (cd != null)
			notifyCoolDownRemoved(cd);
		return cd;
	}

	public CoolDown get(int id) {
		return coolDowns.get(id);
	}

	public boolean isAtCoolDown(int id) {
		// The check is inclusive, so the shared cooldown still blocks at exactly its end time. An
		// expired entry blocks until the next update removes it.
		if (commonCoolDownTime >= Time.currTime) {
			return true;
		}
		return coolDowns.containsKey(id);
	}

	public boolean isAtCoolDown(int[] id) {
		if (id == null)
			return false;
		for (int i : id) {
			if (isAtCoolDown(i))
				return true;
		}
		return false;
	}
}
