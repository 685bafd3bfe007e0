package com.xy.world.combat;

/**
 * One cooldown: id is blocked until Time.currTime reaches endTime.
 */
public class CoolDown {

	protected int id;

	protected int startTime;

	/** CoolDowns extends it when the same id is added again. */
	int endTime;

	public CoolDown(int id, int startTime, int endTime) {
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getId() {
		return id;
	}

	public int getEndTime() {
		return endTime;
	}
}
