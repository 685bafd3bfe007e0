/*
 * Moves a BaseUnit toward a target point by one step per update() call. init() sets the target and
 * calls the callback's enter, update() advances the unit by moveSpeed times the milliseconds
 * elapsed since the last step, and stop() idles the unit, clears the target and calls exit.
 */
package com.xy.world;

import com.xy.math.Vector2f;
import com.xy.world.obj.BaseUnit;

import jif.util.Time;

public class MoveAction {
	private BaseUnit unit;
	private Vector2f targetPosition;
	private Callback callback;

	private int lastMoveTime = 0;
	private boolean running = false;

	public MoveAction (BaseUnit unit) {
		this.unit = unit;
	}
	
	public void init(Vector2f targetPosition, Callback callback) {
		if (running) {
			stop();
		}
		// stop() nulls the target, so a fresh vector is created here after each stop.
		if (this.targetPosition == null) {
			this.targetPosition = Vector2f.ZERO.clone();
		}
		
		this.targetPosition.set(targetPosition);
		this.callback = callback;
		this.lastMoveTime = Time.currTime;
		if (callback != null) 
			callback.enter(unit);
		running = true;
	}

	public Vector2f getTargetPosition() {
		return this.targetPosition;
	}
	
	public void stop() {
		unit.onIdle();
		running = false;
		targetPosition = null;
		lastMoveTime = 0;
		if (callback != null) {
			callback.exit(unit);
			callback = null;
		}
	}

	public boolean update () {
		if (targetPosition == null || unit.moveSpeed <= 0.0001f) { // 无法移动
			return false;
		}
		float dist = targetPosition.distance(unit.getPosition());
		if (dist <= 0.05f) { // 已到达
			unit.setPosition(targetPosition.x, targetPosition.y, true);
			return true;
		}

		// 移动
		float d = unit.moveSpeed * ((Time.currTime - lastMoveTime) / 1000f);
		if (d > dist)
			d = dist;
		// A step this small is skipped without updating lastMoveTime, so the elapsed time keeps
		// growing until the step is large enough.
		if (d <= 0.05) {
			return false;
		}
		Vector2f v = targetPosition.subtract(unit.getPosition()).normalizeLocal();
		v.multLocal(d);
		Vector2f p = unit.getPosition().add(v);
		unit.setPosition(p.x, p.y, false);
		
		lastMoveTime = Time.currTime;
		return false;
	}

	public boolean hasStop() {
		return targetPosition == null;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public interface Callback {
		void enter(BaseUnit unit);
		void exit(BaseUnit unit);
	}
}
