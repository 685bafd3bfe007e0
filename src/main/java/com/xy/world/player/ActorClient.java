/*
 * Copies an Actor's id, name, level and job when constructed and packs those four values into a
 * SubData under fixed keys, so later changes to the Actor are not reflected.
 */
package com.xy.world.player;

import com.xy.net.SubData;
import com.xy.world.sync.ISubData;

public class ActorClient
	implements ISubData
{
	protected int roleId;
	protected String name;
	public int level;
	public byte job;

	public ActorClient(Actor actor)
	{
		this.roleId = actor.id;
		this.name = actor.name;
		this.level = actor.level;
		this.job = actor.job;
	}

	public SubData makeSubData()
	{
		SubData sd = new SubData();
		sd.put("name", name);
		sd.put("roleId", roleId);
		sd.put("level", level);
		sd.put("job", job);
		return sd;
	}
}
