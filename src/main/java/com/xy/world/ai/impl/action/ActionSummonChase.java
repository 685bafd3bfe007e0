/*
 * Moves a summon along a map path toward its blackboard target until it is within atkDis, then
 * reports Success. findPath feeds waypoints one at a time to the movement agent. update runs every
 * 200 ms and replans after 2000 ms on the same path, or while the agent is still moving. It gives
 * up and clears the target when the target gets farther than chaseDis. Once every 60 s,
 * checkTarget may swap in the nearest other threat.
 */
package com.xy.world.ai.impl.action;

import com.xy.ObjectAccessor;
import com.xy.map.path.Path;
import com.xy.math.Vector2f;
import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.GameObject;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.obj.Summon;
import com.xy.world.obj.ThreatList;

import java.util.Random;

import jif.util.Time;

public class ActionSummonChase extends BaseAction{
	private static Random rnd=new Random();
	private static final int checkTime=2000;
	private float atkDis;
	private float chaseDis;
	private float updateTime;
	private float startMoveTime;
	private int chaseStartTime;//追击开始时间
	private Path path;
	
	public ActionSummonChase(float atkDis,float chaseDis){
		this.atkDis=atkDis;
		// Stored squared so it can be compared directly with distanceSquared, with no square root
		// needed.
		this.chaseDis=chaseDis*chaseDis;
		path=new Path();
	}
	
	@Override
	public void start(){
		findPath();
		status=EStatus.Init;
		chaseStartTime=Time.currTime;
	}
	
	void findPath(){
		path.reset();
		boolean found=owner.getMap().findPath(path, owner.getPosition(), board.getTarget().position,owner.getRadius());
		if(!found){
			status=EStatus.Failure;
			return;
		}
		startMoveTime=Time.currTime;
		// The first waypoint is taken off the path and sent to the agent. The rest are handed out
		// one by one as the agent stops.
		if(path.size()>0){
			Path.Waypoint wp=path.remove(0);
			owner.getAgent().setDesireTarget(wp.getPosition());
		}
	}
	
	@Override
	public void end(EStatus status){
		if(owner.getAgent()!=null){
			owner.sendMoveStop();
			if(board.getTarget()!=null){
				// Turns the summon to face the target as it stops.
				Vector2f dir=board.getTarget().position.subtract(owner.position).normalizeLocal();
				owner.setDirection(dir);
				}
			owner.getAgent().setDesireTarget(null);
			}
		}
	
	@Override
	public EStatus update(){
		checkTarget(60000);
		if(board.getTarget()==null){
			status=EStatus.Failure;
			chaseStartTime=Time.currTime;
			}
		if(status==EStatus.Failure)return status;
		if(Time.currTime-updateTime>200){//200ms更新一次
			if(!owner.canMove()){
				// A unit that cannot move ends the chase with Success, not Failure.
				return EStatus.Success;
			}
			
			if(Time.currTime- startMoveTime>2000){//更新寻路
				findPath();
				if(status==EStatus.Failure)return status;
			}
			
			if(owner.reachDis(board.getTarget(), atkDis)){//达到
				status= EStatus.Success;
			}else{
				float moveDis2=board.getTarget().getPosition().distanceSquared(owner.position);
				if(moveDis2>chaseDis){
					board.setTarget(null);
					status= EStatus.Failure;
				}else if(!owner.agent.isMoving()){
					if(path.size()>0){
						Path.Waypoint wp=path.remove(0);
						owner.getAgent().setDesireTarget(wp.getPosition());
					}else{
						findPath();
					}
				}else{
					if(owner.reachDis(board.getTarget(), atkDis)){
						status= EStatus.Success;
					}else{
						findPath();
						}
					}
			}
			updateTime=Time.currTime;
			}
		if(status==EStatus.Success)return status;
		return EStatus.Running;
	}
	
	/**
	 * 防止永远打不到某个目标
	 * @param checkTime
	 */
	public void checkTarget(int checkTime){
		// Runs at most once per checkTime ms. Among threat list entries other than the current
		// target, it keeps the one whose squared distance is smallest and below the template's
		// chase range squared; chase 10 gives a limit of 100. If none is found, or the nearest one
		// is dead or not attackable in the current combat mode, the target is cleared.
		if(Time.currTime-chaseStartTime<checkTime)return;
		chaseStartTime=Time.currTime;
		Summon own=(Summon)owner;
		ThreatList threatList=own.threatList;
		if(threatList.getLastThreat()==null)return;
		CombatUnit minThreat=null;
			float minDis=own.getTemplate().getChase();
			minDis*=minDis;
			for(int i=threatList.getCount()-1;i>=0;i--){
				GameObjectRef ref=threatList.getThreatAt(i);
				GameObject threat=ObjectAccessor.getGameObject(ref);
				if(threat==null || threat.getInstanceId()==board.getTarget().getInstanceId())continue;//目标不是正在追击的目标
				CombatUnit unit=(CombatUnit)threat;
				float dis=unit.getPosition().distanceSquared(owner.position);
				if(minDis>dis){
					minDis=dis;
					minThreat=unit;
					}
				}
		if(minThreat!=null){
			if(minThreat.isAlive() && own.canAttackByCombatMode(minThreat)){
				board.setTarget(minThreat);
			}else{
				board.setTarget(null);
				}
		}else{
			board.setTarget(null);
			}
	}
}
