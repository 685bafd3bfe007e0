/*
 * Moves a summon back beside its owner in a single tick. start caches the owner and the summon's
 * position. update passes both, with followDis, to PosUtil.rotateFindPos, then calls
 * goMapOrTransfer with oriPos and returns Success.
 */
package com.xy.world.ai.impl.action;

import com.xy.math.Vector2f;
import com.xy.world.ai.tree.abs.BaseAction;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Summon;

import java.util.Random;

import jif.util.ai.PosUtil;

/**
 * AI传送到指定位置
 */
public class ActionTransfer extends BaseAction {
	static Random rnd = new Random();
	static final int checkTime = 2000;
	private float followDis;
	private float updateTime;// 上次更新时间
	private Vector2f oriPos;
	float startMoveTime;
	CombatUnit player;

	/**
	 * 
	 * @param folDis
	 *            跟随的距离
	 */
	public ActionTransfer(float folDis) {
		this.followDis = folDis;
	}

	@Override
	public void start() {
		// The owner must be a Summon; for any other unit this cast throws.
		player = ((Summon) owner).owner;
		oriPos = owner.position.clone();
	}

	@Override
	public void end(EStatus status) {

	}

	@Override
	public EStatus update() {
		PosUtil.rotateFindPos(followDis, player, owner, oriPos, false, true);
		((Summon) owner).goMapOrTransfer(oriPos);
		status = EStatus.Success;
		return status;
	}
}
