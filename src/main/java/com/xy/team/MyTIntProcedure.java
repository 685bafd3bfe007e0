/*
 * Walks team member ids, looks each one up through ObjectAccessor and keeps in minDis the smallest
 * distance from the given point to any online member; offline ids are skipped.
 */
package com.xy.team;

import com.xy.ObjectAccessor;
import com.xy.math.Vector2f;
import com.xy.world.player.Player;

import gnu.trove.procedure.TIntProcedure;

class MyTIntProcedure implements TIntProcedure {

	float minDis = Float.MAX_VALUE;

	private Vector2f v;

	public MyTIntProcedure(Vector2f v) {
		this.v = v;
	}

	public boolean execute(int pId) {
		Player player = ObjectAccessor.getPlayer(pId);
		if (player != null) {
			float distance = player.getPosition().distance(v);
			minDis = minDis > distance ? distance : minDis;
		}

		return true;
	}

}
