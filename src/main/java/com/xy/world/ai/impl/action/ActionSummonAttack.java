/*
 * Keeps a summon attacking its blackboard target with one skill. start puts both sides into combat
 * and arms the attack timer. update checks range, life, map and the player's client load, then
 * casts when the skill is off cooldown and the random delay has passed. Any failed check returns
 * Failure, and end takes both sides out of combat.
 */
package com.xy.world.ai.impl.action;

import com.xy.ObjectAccessor;
import com.xy.math.Vector2f;
import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Summon;
import com.xy.world.obj.ThreatList;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;

import jif.util.RandomUtil;
import jif.util.Time;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionSummonAttack extends BaseAction{
	private static final Logger log = LoggerFactory.getLogger(ActionSummonAttack.class);
	ActionSkill aSkill;
	Vector2f _v1=new Vector2f();
	int cmdStartTime;
	float atkDis;
	int rndDelayTime;//随机延迟时间
	int rndDelayTime2;
	
	public ActionSummonAttack(Skill skill,float atkDis){
		aSkill=new ActionSkill(skill);
		this.atkDis=atkDis;
		rndDelayTime=RandomUtil.getCount(rnd, 500, 3000);
	}
	
	@Override
	public void start(){
		cmdStartTime=Time.currTime;
		owner.enterCombat();
		board.getTarget().enterCombat();
		status = EStatus.Init;
		// The timer is backdated so that the first cast comes after 500 ms. With rndDelayTime
		// 2000, the test currTime - (start - 1500) > 2000 passes once 500 ms have gone. Later
		// casts wait the full rndDelayTime.
		rndDelayTime2=Time.currTime-rndDelayTime+500;//500毫秒后就进攻，+后面几秒用于判定
	}
	
	@Override
	public void end(EStatus status){
		owner.leftCombat(true);
		if(board.getTarget()!=null){
			board.getTarget().leftCombat(true);
			}
		}
	
	@Override
	public EStatus update(){
		if(!owner.reachDis(board.getTarget(), atkDis)){//追的距离
			return EStatus.Failure;//一般追成功，不用判定在不在视野
		}
		if(!owner.isAlive())return EStatus.Failure;
		if(owner.overDis(board.getTarget(), owner.getAttDistance())||!board.getTarget().isAlive()){
			return EStatus.Failure;
		}
		if(owner.getMap()!=board.getTarget().getMap())return EStatus.Failure;
		
		if(board.getTarget() instanceof Player){//玩家好了才去攻击，此过程中不要攻击
			Player player=(Player)board.getTarget();
			if(!player.isClientLoadFinish())return EStatus.Failure;
			}
		else if(board.getTarget() instanceof Summon){//如果目标是召唤物，则检测是否立刻有需要攻击的其它目标
			if(checkTarget(30000)){
				// Restarting resets cmdStartTime and the attack timer for the newly chosen target.
				start();//中断target换成其它目标
				return EStatus.Running;
				}
			}
		
		if(!aSkill.isCDing()){
		if(Time.currTime - rndDelayTime2 >rndDelayTime){//随机攻击时间
		rndDelayTime2=Time.currTime;
		if(owner.canUseSkill(null)){
			_v1.set(board.getTarget().position);
			Vector2f dir=_v1.subtractLocal(owner.position).normalizeLocal();
			owner.setDirection(dir);
			owner.useSkill(aSkill,board.getTarget(),null);
			}
		}
		}
		return EStatus.Running;
	}
	
	boolean checkTarget(int checkTime){
		ThreatList threadList=owner.threatList;
		if(threadList.getLastThreat()==null)return false;
		
		// The switch happens only after checkTime ms since start. The new target is the unit last
		// added to the threat list, provided it differs from the current target and can still be
		// looked up. That unit is removed from the list as it becomes the target.
		if(Time.currTime-cmdStartTime>checkTime){
			int refInstId=threadList.getLastThreat().instanceId;
			
			if(refInstId==board.getTarget().getInstanceId())return false;
			CombatUnit u=(CombatUnit) ObjectAccessor.getGameObject(refInstId);
			if(u!=null){
				threadList.removeUnit(u.ref());
				board.setTarget(u);
				return true;
				}
			}
		return false;
	}
}
