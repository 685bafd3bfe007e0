package com.xy.world.ai.impl.action;

import com.xy.map.path.Path;
import com.xy.math.Vector2f;
import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Summon;

import java.util.Random;

import jif.util.Time;
import jif.util.ai.PosUtil;

/**
 * Brings a summon back to the unit that owns it. It walks a map path and re-plans every 2000 ms,
 * checking at most every 200 ms. It succeeds on reaching followDis. When the owner is on another
 * map, or farther than the squared chaseDis, it instead finds a spot near the owner, hands it to
 * goMapOrTransfer and succeeds at once. It fails if no path is found, and end stops the movement.
 */
public class ActionFollow extends BaseAction {
	static Random rnd = new Random();
	static final int checkTime = 2000;

	private float followDis;
	private float chaseDis;
	private float updateTime;
	private Vector2f oriPos;
	CombatUnit player;
	float startMoveTime;
	Path path;

	public ActionFollow(float folDis, float chaseDis) {
		this.followDis = folDis;
		this.chaseDis = chaseDis * chaseDis;// 为了快速计算
		path = new Path();
	}

	@Override
	public void start() {
		// start casts the owner to Summon, so this action only works on summons. The unit the
		// summon follows is captured again on every start.
		this.player = ((Summon) owner).owner;
		// A copy is taken so that oriPos, later passed to rotateFindPos and goMapOrTransfer, never
		// shares the owner's position vector.
		this.oriPos = owner.position.clone();
		findPath();
	}

	void findPath() {
		path.reset();
		boolean found = owner.getMap().findPath(path, owner.getPosition(), player.position, owner.getRadius());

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
		if (owner.getAgent() != null) {
			// The stop message and clearing the destination both need the agent, so both are
			// skipped when there is none.
			owner.sendMoveStop();
			owner.getAgent().setDesireTarget(null);
		}
	}

	@Override
	public EStatus update() {
		if (status == EStatus.Failure) {
			return status;
		}
		if (Time.currTime - updateTime > 200) {
			// Map ids are compared, so a summon left behind on another map is sent across instead
			// of being path-found.
			if (owner.getMap().getId() != player.getMap().getId()) {
				PosUtil.rotateFindPos(followDis, player, owner, oriPos, false, true);
				((Summon) owner).goMapOrTransfer(oriPos);
				status = EStatus.Success;
			} else {
				if (!owner.canMove()) {
					return EStatus.Running;
				}
				// A path older than 2000 ms is rebuilt, because the owner keeps moving.
				if (Time.currTime - startMoveTime > checkTime) {
					findPath();
					if (status == EStatus.Failure) {
						return status;
					}
				}
				if (owner.reachDis(player, followDis)) {
					status = EStatus.Success;
				} else {
					float moveDis2 = owner.getPosition().distanceSquared(player.position);
					// For example, with farDis 25 the summon teleports once the squared distance
					// passes 625, that is, beyond 25 units.
					if (moveDis2 > chaseDis) {
						PosUtil.rotateFindPos(followDis, player, owner, oriPos, false, true);
						((Summon) owner).goMapOrTransfer(oriPos);
						status = EStatus.Success;
					} else {
						// An idle agent takes the next waypoint or re-plans. A moving agent that
						// has not yet arrived re-plans on every 200 ms pass.
						if (!owner.agent.isMoving()) {
							if (path.size() > 0) {
								Path.Waypoint wp = path.remove(0);

								owner.getAgent().setDesireTarget(wp.getPosition());
							} else {
								findPath();
							}
						} else {
							if (owner.reachDis(player, followDis)) {
								status = EStatus.Success;
							} else {
								findPath();
							}
						}
					}
				}
			}
			updateTime = Time.currTime;
		}
		return EStatus.Running;
	}
}
