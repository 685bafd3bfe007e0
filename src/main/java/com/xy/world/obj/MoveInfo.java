/*
 * Snapshot of a unit's last move, sent once, then marked invalid.
 */
package com.xy.world.obj;

public class MoveInfo
{
	public float cx, cz;
	public float angle;
	public boolean stop;
	public boolean sendMe;
	public boolean valid = true;
}
