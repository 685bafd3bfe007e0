/*
 * Attacks the blackboard target with one skill while it stays close, alive, on the same map and
 * loaded on the client; otherwise the action fails. start puts both sides into combat and end
 * takes them out. Hits are spaced by a per-instance random interval and happen only when both
 * skill cooldowns are clear. A monster may switch to the unit on its threat list's last-threat
 * entry: after 3 s when the target is a player, after 30 s when the target is a summon. It then
 * restarts itself on the new target.
 */
package com.xy.world.ai.impl.action;

import com.xy.ObjectAccessor;
import com.xy.math.Vector2f;
import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Monster;
import com.xy.world.obj.Summon;
import com.xy.world.obj.ThreatList;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;

import jif.util.RandomUtil;
import jif.util.Time;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**追踪攻击(距离不够,目标逃,目标死亡 结束追踪)
 * 当目标丢失或超出距离时失败
 * 
 */
public class ActionAttack extends BaseAction {
	private static final Logger log = LoggerFactory.getLogger(ActionAttack.class);
	protected static byte[][] CHECK_PATH = { { 0, 0 }, { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 }, { -1, -1 }, { 1, -1 },
			{ -1, 1 }, { 1, 1 } };

	Vector2f _v1 = new Vector2f();

	int cmdStartTime;
	ActionSkill aSkill;
	float atkDis;
	int adjustPosTime;

	int rndDelayTime;
	int rndDelayTime2;

	public ActionAttack(Skill skill, float atkDis) {
		this.aSkill = new ActionSkill(skill);
		this.atkDis = atkDis;
		// The attack interval comes from rnd with bounds 500 and 3000. It is drawn once per
		// instance, so each node keeps its own pace for its whole life.
		rndDelayTime = RandomUtil.getCount(rnd, 500, 3000);
	}

	@Override
	public void start() {
		cmdStartTime = Time.currTime;
		owner.enterCombat();
		board.getTarget().enterCombat();
		adjustPosTime = Time.currTime;
		status = EStatus.Init;
		// This backdates the last-hit time so the first hit can land just over 500 ms after start.
		// For example, with a 2000 ms interval it is set to now − 1500.
		rndDelayTime2 = Time.currTime - rndDelayTime + 500;// 开始500毫秒后即可攻击
	}

	@Override
	public void end(EStatus status) {
		owner.leftCombat(true);
		if (board.getTarget() != null) {
			board.getTarget().leftCombat(true);
		}
	}

	@Override
	public EStatus update() {
		// The checks run in order: beyond atkDis (the template chase value), owner dead, beyond
		// the owner's attack distance, target dead, or a different map. Any one of them fails the
		// action.
		if (!owner.reachDis(board.getTarget(), atkDis)) {// 距离很远
			return EStatus.Failure;
		} else if (!owner.isAlive()) {
			return EStatus.Failure;
		} else if (owner.overDis(board.getTarget(), owner.getAttDistance()) || !board.getTarget().isAlive()) {
			return EStatus.Failure;
		} else if (owner.getMap() != board.getTarget().getMap()) {
			return EStatus.Failure;
		}
		// A player whose client has not finished loading ends the attack. Target switching for
		// player targets applies only when the owner is a Monster.
		if (board.getTarget() instanceof Player) {
			Player player = (Player) board.getTarget();
			if (!player.isClientLoadFinish()) {
				return EStatus.Failure;
			}
			if (owner instanceof Monster) {
				if (checkTarget(3000)) {
					// Re-running start resets cmdStartTime, the combat flags and the first-hit
					// delay for the new target, while the node stays Running.
					start();
					return EStatus.Running;
				}
			}
		} else if (board.getTarget() instanceof Summon) {
			if (checkTarget(30000)) {
				start();
				return EStatus.Running;
			}
		}
		// A skill is cast only when neither cooldown is active and the random interval has passed.
		// The owner first turns to face the target, and movement info is sent only if the
		// direction actually changed.
		if (!aSkill.isCDing() && !aSkill.isAttactkCd()) {
			if (Time.currTime - rndDelayTime2 > rndDelayTime) {// 使用随机攻速
				rndDelayTime2 = Time.currTime;
				if (owner.canUseSkill(null)) {
					_v1.set(board.getTarget().position);
					Vector2f dir = _v1.subtractLocal(owner.position).normalizeLocal();
					if (owner.setDirection(dir)) {
						owner.collectMoveInfo(true, false);
						owner.handleMoveInfo();
					}
					owner.useSkill(aSkill, board.getTarget(), null);
				}
			}
		}

		return EStatus.Running;
	}

	boolean checkTarget(int checkTime) {
		// This cast assumes the owner is a Monster. The check returns true only when a different,
		// still-existing unit is found. In that case that unit is removed from the threat list,
		// the old target leaves combat and the new unit becomes the target.
		ThreatList threadList = ((Monster) owner).threatList;
		if (threadList.getLastThreat() != null && Time.currTime - cmdStartTime > checkTime) {// 防止抖动
			int refInstId = threadList.getLastThreat().instanceId;
			if (refInstId != board.getTarget().getInstanceId()) {
				CombatUnit u = (CombatUnit) ObjectAccessor.getGameObject(refInstId);
				if (u != null) {
					threadList.removeUnit(u.ref());
					board.getTarget().leftCombat(true);
					board.setTarget(u);
					return true;
				}
			}
		}
		return false;
	}
}
