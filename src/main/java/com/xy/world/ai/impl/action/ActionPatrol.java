/*
 * Wanders a unit around the spot where the action started. start records that origin and, if the
 * owner can move, picks a passable random point for the movement agent. update polls every 200 ms.
 * Once the agent stops, it sends a move stop and clears the target, then waits delayTime before
 * picking the next point. A unit with near-zero speed just stays Running. If no point is found in
 * 100 tries, the action is left in Failure.
 */
package com.xy.world.ai.impl.action;

import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;

import java.util.Random;

import jif.util.Time;

public class ActionPatrol extends BaseAction{
	static Random rnd=new Random();
	float radius;//以初始位置为基准,几个半径内巡逻点都算随机
	float delayTime;	//停下多久重新蓌逻
	Vector2f originalPos;
	Vector2f targetPos;
	Vector2f _v1;
	boolean running;//是否正在移动
	float updateTime;
	float moveStopTime;
	
	public ActionPatrol(float radius,float delayTime){
		this.radius=radius;
		originalPos=new Vector2f();
		targetPos=new Vector2f();
		_v1=new Vector2f();
		// The delay is stored in milliseconds with up to 5000 ms of random spread, so delayTime 3
		// gives 3000 to 8000 ms.
		this.delayTime=delayTime*1000+rnd.nextFloat()*5000;	
	}
	
	@Override
	public void start(){
		originalPos.set(owner.position);
		if(owner.moveSpeed>0.0001f){
			findPath();
		}
	}
	
	boolean findTargetPos(int traversCount){
		boolean found=false;
		VMap map=owner.getMap();
		for(int i=0;i<traversCount;i++){
		// Each axis offset is (0..1 - 0.5) * radius, so candidates lie within half of radius of
		// the origin; radius 10 gives -5 to +5 on each axis.
		float x=originalPos.x+(rnd.nextFloat()-0.5f)*radius;
		float z=originalPos.y+(rnd.nextFloat()-0.5f)*radius;
		if(x>0&&x<map.getWidth()&&z>0&&z<map.getHeight()&&map.canPass(owner,owner.position.x,owner.position.y, x, z)){
			targetPos.set(x, z);
			found=true;
			break;
			}
		}
		return found;
	}
	
	void findPath(){
		running=true;
		boolean found=findTargetPos(100);
		if(!found){
			status=EStatus.Failure;
			return;
		}
		_v1.set(targetPos);
		Vector2f forward=_v1.subtractLocal(owner.getPosition()).normalizeLocal();
		owner.setDirection(forward);
		owner.getAgent().setDesireTarget(targetPos);
	}
	
	
	@Override
	public void end(EStatus status){
		owner.sendMoveStop();
		if(owner.getAgent()!=null){
			owner.getAgent().setDesireTarget(null);
			}
		}
	
	@Override
	public EStatus update(){
		if(owner.moveSpeed<0.0001f){//不能移动时保持运行
			status=EStatus.Running;
		}else{
		if(status==EStatus.Failure)return status;
		if(Time.currTime-updateTime>200){//200ms更新一次
			if(running){//走路
				if(!owner.canMove()){
					return EStatus.Failure;
				}
				if(!owner.agent.isMoving()){
					running=false;
					moveStopTime=Time.currTime;
					owner.sendMoveStop();
					owner.getAgent().setDesireTarget(null);
				}
				updateTime=Time.currTime;
			}else{
				if(Time.currTime-moveStopTime>delayTime)
				findPath();
			}
			}
		}
		return EStatus.Running;
	}
}
