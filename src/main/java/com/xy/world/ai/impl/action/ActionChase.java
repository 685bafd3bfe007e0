/*
 * Moves the owner along a map path toward the blackboard target. It re-plans every 2000 ms and
 * checks progress at most every 200 ms. It succeeds when the path is used up and the target is
 * within atkDis, or when the owner cannot move. It fails if no path is found, if a player target
 * is still loading, or if the target gets beyond chaseDis. In that last case it also clears the
 * blackboard target. Units with zero speed stay Running forever. A monster may switch to the unit
 * on its threat list's last-threat entry on the same timers as ActionAttack.
 */
package com.xy.world.ai.impl.action;

import com.xy.ObjectAccessor;
import com.xy.def.GameObjectType;
import com.xy.map.path.Path;
import com.xy.math.Vector2f;
import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Monster;
import com.xy.world.obj.ThreatList;
import com.xy.world.player.Player;

import java.util.Random;

import jif.util.Time;

/**追踪追击(距离不够,目标逃,目标死亡 结束追踪)
 * 
 * 
 */
public class ActionChase extends BaseAction {
	static Random rnd = new Random();
	static final int checkTime = 2000;

	float atkDis;
	float chaseDis;
	int updateTime;
	int startMoveTime;
	int cmdStartTime;
	Path path;

	public ActionChase(float atkDis, float chaseDis) {
		this.atkDis = atkDis;
		// The limit is stored squared so it can be compared with distanceSquared without a square
		// root; for example, 10 becomes 100.
		this.chaseDis = chaseDis * chaseDis;// 为了快速计算
		path = new Path();
	}

	@Override
	public void start() {
		status = EStatus.Init;
		if (owner.getMoveSpeed() > 0) {
			findPath();
		}
		cmdStartTime = Time.currTime;
	}

	void findPath() {
		// The path is reset, refilled by the map, and its first waypoint taken as the agent's
		// destination. Failure marks status, which update then returns, and the re-plan timer
		// restarts either way.
		path.reset();
		boolean found = owner.getMap().findPath(path, owner.getPosition(), board.getTarget().position, owner.getRadius());

		if (!found) {
			status = EStatus.Failure;
		}
		startMoveTime = Time.currTime;
		if (path.size() > 0) {
			Path.Waypoint wp = path.remove(0);
			owner.getAgent().setDesireTarget(wp.getPosition());
		}
	}

	@Override
	public void end(EStatus status) {
		if (board.getTarget() != null) {
			// On exit the owner turns to face the target. The first collectMoveInfo flag is true
			// only when the owner has stopped moving.
			Vector2f dir = board.getTarget().position.subtract(owner.position).normalizeLocal();
			if (owner.setDirection(dir)) {
				owner.collectMoveInfo(!owner.isMoving(), false);
			}
		}
		owner.getAgent().setDesireTarget(null);
	}

	@Override
	public EStatus update() { 
		if (owner.getMoveSpeed() == 0) {
			status = EStatus.Running;
			return status;
		}

		if (status == EStatus.Failure) {
			return status;
		}

		// updateTime is never reset in start, so the first update after construction passes this
		// 200 ms gate at once.
		if (Time.currTime - updateTime > 200) {
			if (!owner.canMove()) {
				return EStatus.Success;
			}
			// Re-planning every 2000 ms keeps the path aimed at a target that keeps moving.
			if (Time.currTime - startMoveTime > checkTime) {
				findPath();
				if (status == EStatus.Failure) {
					return status;
				}
			}

			CombatUnit target = board.getTarget();
			// This is the same switching rule as in ActionAttack, tested by GameObjectType here.
			// The switch does not take the old target out of combat.
			if (target.getType() == GameObjectType.PLAYER) {
				Player player = (Player) board.getTarget();
				if (!player.isClientLoadFinish()) {
					return EStatus.Failure;
				}
				if (owner.getType() == GameObjectType.MONSTER) {
					if (checkTarget(3000)) {
						start();
						return EStatus.Running;
					}
				}
			} else if (target.getType() == GameObjectType.SUMMON && owner.getType() == GameObjectType.MONSTER) {
				if (checkTarget(30000)) {
					start();
					return EStatus.Running;
				}
			}

			float moveDis2 = board.getTarget().position.distanceSquared(owner.position);
			// Beyond the chase radius the target counts as lost. The blackboard target is cleared,
			// so end skips its facing step.
			if (moveDis2 > chaseDis) {
				// 跟丢目标
				board.setTarget(null);
				status = EStatus.Failure;
			} else if (!owner.agent.isMoving()) {
				if (path.size() > 0) {
					Path.Waypoint wp = path.remove(0);
					owner.getAgent().setDesireTarget(wp.getPosition());
				} else if (owner.reachDis(board.getTarget(), atkDis)) {
					status = EStatus.Success;
				} else {
					findPath();
				}
			}
			updateTime = Time.currTime;
		}
		return EStatus.Running;
	}

	boolean checkTarget(int checkTime) {
		ThreatList threadList = ((Monster) owner).threatList;
		if (threadList.getLastThreat() != null && Time.currTime - cmdStartTime > checkTime) {// 防止抖动
			int refInstId = threadList.getLastThreat().instanceId;
			if (refInstId != board.getTarget().getInstanceId()) {
				CombatUnit u = (CombatUnit) ObjectAccessor.getGameObject(refInstId);
				if (u != null) {
					threadList.removeUnit(u.ref());
					board.setTarget(u);
					return true;
				}
			}
		}
		return false;
	}
}
