/*
 * Tracks a unit's current move target and an optional Callback. init starts a move and calls
 * enter; stop ends it, switches the unit to idle and calls exit. setTargetPosition marks the unit
 * as running, then starts a move if none has begun or else retargets the current one.
 */
package com.xy.world.obj;

import com.xy.math.Vector3f;

import jif.util.Time;

public class MoveAction {
	private Vector3f targetPosition;
	private int lastMoveTime = 0;//上一次开始移动时的时间
	private int lastEventTime = 0;
	private boolean changeDirection = true;
	private BaseUnit unit;
	private Callback callback;
	private boolean running = false;
	
	public MoveAction(BaseUnit unit) {
		this.unit = unit;
	}
	
	public void init(Vector3f targetPosition, boolean changeDirection, Callback callback) {
		// A running move is stopped first, so the previous callback gets its exit before the new
		// enter.
		if (running)
			stop();
		
		// The target vector is reused and values are copied into it, so the caller's vector is not
		// kept.
		if (this.targetPosition == null) {
			this.targetPosition = Vector3f.ZERO.clone();
		}
		this.targetPosition.set(targetPosition);
		this.changeDirection = changeDirection;
		this.callback = callback;
		this.lastMoveTime = Time.currTime;
		if (callback != null)
			callback.enter(unit);
		running = true;
	}

	public void init(Vector3f targetPosition) {
		init(targetPosition, true, null);
	}
	
	public void setTargetPosition(Vector3f position) {
		unit.onRun();

		if (lastMoveTime == 0) {
			init(position);
		} else {
			// A null position clears the target, which makes hasStop report true while running
			// stays unchanged.
			if (position == null) {
				// 目标点无效?
				this.targetPosition = null;
				return;
			}
			if (this.targetPosition == null) {
				this.targetPosition = Vector3f.ZERO.clone();
			}
			this.targetPosition.set(position);
		}
		
	}
	
	public Vector3f getTargetPosition() {
		return targetPosition;
	}
	
	public void stop() {
		unit.onIdle();
		running = false;
		targetPosition = null;
		changeDirection = true;
		lastMoveTime = 0;
		// exit is called once and the callback is then dropped, so a second stop does not repeat
		// it.
		if (callback != null) {
			callback.exit(unit);
			callback = null;
		}
	}
	
	/**
	 * 返回移动是否改变了位置
	 * @return
	 */
	public boolean update() {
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
