/*
 * Holds a player's pickup state. canPick allows a pickup only when more than PICKUP_TIME has
 * passed since lastTime, so with lastTime 5000 it returns true at 7001 but false at 7000.
 */
package com.xy.world.player;

import com.xy.world.obj.ItemMapObj;

import jif.util.Time;

public class Pickup
{
	public final static int PICKUP_TIME = 2 * 1000;
	public final static int INTERVAL_TIME = 2 * 1000; //拾取延时
	public final static float DIS = 1f;

	public int startTime;
	public ItemMapObj imo;
	public int lastTime;
	public Player player;

	private int tick;

	public Pickup(Player player)
	{
		this.player = player;
	}

	public boolean canPick()
	{
		// 如果在这个间隔期，就不能拾取
		return (Time.currTime - this.lastTime) > PICKUP_TIME;
	}
}
