package com.xy.world.buff;

import com.xy.net.SubData;
import com.xy.world.combat.CombatContext;
import com.xy.world.combat.CombatEffect;
import com.xy.world.obj.CombatUnit;
import com.xy.world.player.Player;

import java.util.ArrayList;

import jif.updater.Updatable;

/**
 * The buffs on one unit, at most one per buff id. Loops run over a copy because a buff effect
 * (a dot that kills the owner, for example) may add or clear buffs while they run.
 */
public class Buffs {

	protected CombatUnit owner;

	protected ArrayList<Buff> buffs = new ArrayList<Buff>();

	public Buffs(CombatUnit owner) {
		this.owner = owner;
	}

	/**
	 * A buff of an id already present replaces it only when needMerge says so; otherwise the new
	 * one is dropped. Null (a failed BuffUtil.createBuff) is ignored.
	 */
	public void addBuff(Buff b) {
		if (b == null) {
			return;
		}
		Buff old = getBuffByID(b.getId());
		if (old != null) {
			if (!b.needMerge(old)) {
				return;
			}
			remove(old);
		}
		buffs.add(b);
		if (b instanceof UnitEffect) {
			((UnitEffect) b).effect(owner);
		}
		if (b instanceof PropertyEnhancer) {
			owner.refreshProperties(false);
		}
		b.broardcast(true);
		b.sendBuff(owner, true);
	}

	/**
	 * Removes the buff of this template id, if any.
	 */
	public void removeBuff(int buffId) {
		Buff b = getBuffByID(buffId);
		if (b != null) {
			remove(b);
		}
	}

	protected void remove(Buff b) {
		if (!buffs.remove(b)) {
			return;
		}
		if (b instanceof UnitEffect) {
			((UnitEffect) b).unEffect(owner);
		}
		if (b instanceof PropertyEnhancer) {
			owner.refreshProperties(false);
		}
		b.broardcast(false);
		b.sendBuff(owner, false);
	}

	/**
	 * Ticks every buff that needs it and removes those whose time is up.
	 */
	public void update(int delayMs) {
		if (buffs.isEmpty()) {
			return;
		}
		for (Buff b : snapshot()) {
			if (b.needUpdate() && b instanceof Updatable && buffs.contains(b)) {
				if (((Updatable) b).update()) {
					remove(b);
				}
			}
		}
	}

	public void enhance(PropertyCalculator calc) {
		for (Buff b : buffs) {
			if (b instanceof PropertyEnhancer) {
				((PropertyEnhancer) b).enhance(calc);
			}
		}
	}

	public void preHit(CombatContext context, boolean active) {
		for (Buff b : snapshot()) {
			if (b instanceof CombatEffect) {
				((CombatEffect) b).preHit(context, active);
			}
		}
	}

	public void postHit(CombatContext context, boolean active) {
		for (Buff b : snapshot()) {
			if (b instanceof CombatEffect) {
				((CombatEffect) b).postHit(context, active);
			}
		}
	}

	public void preDamage(CombatContext context, boolean active) {
		for (Buff b : snapshot()) {
			if (b instanceof CombatEffect) {
				((CombatEffect) b).preDamage(context, active);
			}
		}
	}

	public void postDamage(CombatContext context, boolean active) {
		for (Buff b : snapshot()) {
			if (b instanceof CombatEffect) {
				((CombatEffect) b).postDamage(context, active);
			}
		}
	}

	/**
	 * On death: only buffs that keep on die stay.
	 */
	public void clear() {
		for (Buff b : snapshot()) {
			if (!b.keepOnDie()) {
				remove(b);
			}
		}
	}

	/**
	 * On relive: only buffs that keep on relive stay.
	 */
	public void reliveClear() {
		for (Buff b : snapshot()) {
			if (!b.keepRelive()) {
				remove(b);
			}
		}
	}

	public void clearAllBuffs() {
		for (Buff b : snapshot()) {
			remove(b);
		}
	}

	public Buff getBuffByID(int buffId) {
		for (Buff b : buffs) {
			if (b.getId() == buffId) {
				return b;
			}
		}
		return null;
	}

	/**
	 * The buffs this viewer may see, or null when there are none.
	 */
	public ArrayList<SubData> getSerialize(CombatUnit viewer) {
		ArrayList<SubData> list = null;
		for (Buff b : buffs) {
			SubData sd = b.serialize(viewer);
			if (sd != null) {
				if (list == null) {
					list = new ArrayList<SubData>(buffs.size());
				}
				list.add(sd);
			}
		}
		return list;
	}

	public void sendAllBuffs(Player p) {
		for (Buff b : buffs) {
			b.sendBuff(p, true);
		}
	}

	public void broardcast(boolean add) {
		for (Buff b : buffs) {
			b.broardcast(add);
		}
	}

	private Buff[] snapshot() {
		return buffs.toArray(new Buff[buffs.size()]);
	}
}
