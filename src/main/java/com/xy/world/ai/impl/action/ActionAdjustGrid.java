/*
 * Before an attack on a close target, nudges the unit to a better position when its agent reports
 * that one is needed. start decides the outcome at once: it succeeds for units that cannot move or
 * need no adjustment. Otherwise it sets a destination and raises the blackboard's adjusting flag.
 * update then reports Running until a check, made every 2000 ms, finds the unit unable to move or
 * no longer moving. end always clears the flag.
 */
package com.xy.world.ai.impl.action;

import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;

import java.util.Random;

import jif.util.Time;

/**
 * 攻击之前矫正位置(攻击比较近的目标时用)
 * 
 *
 */
public class ActionAdjustGrid extends BaseAction {

	static Random rnd = new Random();
	static final int checkTime = 2000;
	int updateTime = 0;
	boolean need;

	public ActionAdjustGrid() {

	}

	@Override
	public void start() {
		updateTime = Time.currTime;
		status = EStatus.Init;
		// Speeds below 0.0001 count as immobile, and the action succeeds without moving.
		if (owner.moveSpeed < 0.0001f) {
			status = EStatus.Success;
			return;
		}
		need = false;
		if (owner.agent.isFindPath()) {
			// 已经移动过了 不需要自己找路径
		} else {
			need = false;
		}
		if (!need) {
			need = owner.agent.needAdjustPos(owner.position);
		}
		if (need) {// 设置要移动的目标
			// board.getTarget() must be non-null here, because its position becomes the agent's
			// desired target before adjustPos runs.
			owner.getAgent().setDesireTarget(board.getTarget().position);
			owner.agent.adjustPos();
			board.setAdjustingPos(true);// 设置正在调整位置
		} else {
			status = EStatus.Success;
		}
	}

	@Override
	public void end(EStatus status) {
		if (need) {
			// The desired target is cleared only when start set one, so another action's
			// destination is left untouched.
			owner.getAgent().setDesireTarget(null);
		}
		board.setAdjustingPos(false);
	}

	@Override
	public EStatus update() {
		if (status == EStatus.Failure || status == EStatus.Success) {
			return status;
		}

		// Checks run only after more than 2000 ms since start or the last check. For example,
		// starting at 10000, the first check is at 12001.
		if (Time.currTime - updateTime > checkTime) {
			if (!owner.canMove()) {
				return EStatus.Success;
			}
			if (!owner.agent.isMoving()) {
				return EStatus.Success;
			}
			updateTime = Time.currTime;
		}

		return EStatus.Running;
	}
}
