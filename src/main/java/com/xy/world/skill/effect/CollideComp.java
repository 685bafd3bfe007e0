/*
 * Charge effect in which source dashes toward target and, after touching it, carries target along
 * by the same per-tick step. Both units run at double the source's original speed with RVO pass
 * on. The originals are saved in the constructor and restored in destoy, which runs on timeout,
 * map loss, reaching collideDis from the start, or a blocked step.
 */
package com.xy.world.skill.effect;

import com.xy.def.AttackStateType;
import com.xy.log.SLog;
import com.xy.math.Vector2f;
import com.xy.world.ai.AIState;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Component;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.sync.IntSync;

import jif.updater.Updatable;
import jif.util.Time;

public class CollideComp implements Component , Updatable{
	CombatUnit source;
	CombatUnit target;
	boolean isDestroy;
	float oldSourceSpeed;
	float oldTargetSpeed;
	boolean oldSourceRvoPass;
	boolean oldTargetRvoPass;
	Vector2f oriPos;
	Vector2f velocity;
	float collideDis;
	boolean colliding;
	int lastFrameTime;
	int endTime;
	public CollideComp(CombatUnit source, CombatUnit target, float collideDis) {
		this.source = source;
		this.target = target;
		this.collideDis = collideDis * collideDis;
		source.setBeatFlyState(0);
		oldSourceSpeed = source.moveSpeed;
		oldTargetSpeed = target.moveSpeed;
		// Both speeds come from the source, so a source speed of 5 gives 10 to both, regardless of
		// the target's own speed.
		float speed = oldSourceSpeed * 2;
		source.setMoveSpeed(speed);
		target.setMoveSpeed(speed);
		oldSourceRvoPass = source.getRvoPass();
		oldTargetRvoPass = target.getRvoPass();
		source.setRvoPass(true);
		target.setRvoPass(true);
		Vector2f targetDir = source.position.subtract(target.position).normalizeLocal();
		target.setDirection(targetDir);
		
		oriPos = source.position.clone();
		velocity = target.position.subtract(source.position).normalize().mult(source.moveSpeed);
		lastFrameTime = Time.currTime;
		// The unsquared distance is divided by the doubled speed: collideDis 4 at an original
		// speed of 5 gives 4 / 10 s = 400 ms.
		int dt = (int)(collideDis/source.moveSpeed*1000);
		endTime = lastFrameTime + dt;
		SLog.info("start dt="+dt);
		if (source instanceof Player) {
			source.addSync(new IntSync(45, 1, true, false));
		}
		if (target instanceof Player) {
			target.addSync(new IntSync(45, 1, true, false));
		}else if (target instanceof Monster) {
			Monster m = (Monster)target;
			// A monster target loses its commands and its target and goes idle; destoy later sets
			// it back to Patrol.
			m.getAI().clearCmd();
			m.getAI().setAIState(AIState.Idle);
			m.getAI().setTarget(null);
		}
		if (collideDis > 0)
			source.broadcastAddstate(source.getInstanceId(), AttackStateType.COLLICOMP.getvalue());
		
	}
	

	
	@Override
	public boolean update() {
		if (isDestroy) return true;
		if (endTime < Time.currTime) {
			destoy();
			return true;
		}
		if (source.getMap() == null || target.getMap() == null) {
			destoy();
			return true;
		}
		// Distance is measured on the source here, unlike BeatFlyComp, which measures the target.
		float dis = oriPos.distanceSquared(source.position);
		if (dis >= collideDis) {
			destoy();
			return true;
		}
		float deltaTime = (float)(Time.currTime - lastFrameTime) / 1000;
		if(deltaTime > .5f) deltaTime = .5f;
		float x = velocity.x * deltaTime;
		float z = velocity.y * deltaTime;
		float xx = source.getX() + x;
		float zz = source.getZ() + z;
		// The source's step is taken first; if that step is blocked, the whole effect ends before
		// the target moves.
		if (source.getMap().canPass(xx, zz)) {
			source.setPosition(xx, zz, false, source instanceof Player);
		}
		else {
			destoy();
			return true;
		}
		// Once in contact, the target is shifted by the same x and z as the source, so both travel
		// together. A blocked target ends the effect after this tick's source move.
		if (colliding) {
			xx = target.getX() + x;
			zz = target.getZ() + z;
			if (target.getMap().canPass(xx, zz)) {
				target.setPosition(xx, zz, false, target instanceof Player);
			}
			else {
				destoy();
			}
		}
		else if(source.reachDis(target, source.getRadius() + target.getRadius())) {
			// Reaching here means the centres came within the radii sum. On this tick the target
			// only enters beat-fly state; it starts moving with the source from the next update.
			colliding = true;
			target.setBeatFlyState(0);
			if (target instanceof Monster)
				target.getAI().clearState();//中断当前的攻击
		}
		lastFrameTime = Time.currTime;
		return true;
	}
	void destoy() {
		isDestroy = true;
		target.setMoving(true);
		target.sendMoveStop();
		if (source instanceof Player) {
			source.addSync(new IntSync(45, 0, true, true));
		}
		if (target instanceof Player) {
			target.addSync(new IntSync(45, 0, true, true));
		}else if (target instanceof Monster) {
			Monster m = (Monster)target;
			m.getAI().setAIState(AIState.Patrol);
		}
		if (collideDis > 0)
			source.broadcastRemovestate(source.getInstanceId(), AttackStateType.COLLICOMP.getvalue());
		source.setPosition(source.getX(), source.getZ(), true, source instanceof Player);//告诉所有人，停了
		source.setMoveSpeed(oldSourceSpeed);
		target.setMoveSpeed(oldTargetSpeed);
		source.setRvoPass(oldSourceRvoPass);
		target.setRvoPass(oldTargetRvoPass);
		source.unBeatFlyState();
		target.unBeatFlyState();
	}

	@Override
	public int getInstanceId() {
		return 0;
	}

	@Override
	public boolean isDestroy() {
		return isDestroy;
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
