/*
 * Retain filter for CoolDowns.update: keeps a cooldown only while its end time is still after
 * Time.currTime.
 */
package com.xy.world.combat;

import gnu.trove.procedure.TIntObjectProcedure;

import jif.util.Time;

class TimeProcedure implements TIntObjectProcedure<CoolDown> {
	public boolean execute(int id, CoolDown cd) {
		if (cd.endTime <= Time.currTime)
			return false;
		return true;
	}
}
