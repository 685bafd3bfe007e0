/*
 * Plain data holder for a player's account link, name, level, job and login and logout times. Each
 * getter and setter only reads or writes one field.
 */
package com.xy.world.player;

import java.util.Date;

/**
 * Read view of a row of the player table: the few columns the actor cache needs.
 * exist is 1 for a live player and 0 once deleted.
 */
public class Actor
{
	protected int id;
	protected int accountId;
	protected String name;
	protected int level;
	/**
	 * Stored as a byte, so only job values from -128 to 127 fit.
	 */
	protected byte job;
	/**
	 * Starts at 1, so a freshly built Actor counts as live until a loader or setExist changes it.
	 */
	protected int exist = 1;
	/**
	 * Both Date fields are stored and returned by reference, so a caller that mutates a returned
	 * Date changes this Actor too.
	 */
	protected Date lastLoginTime;
	protected Date lastLogoutTime;
	/* not persisted */
	protected boolean online;

	public Actor()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getAccountId()
	{
		return accountId;
	}

	public void setAccountId(int accountId)
	{
		this.accountId = accountId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public byte getJob()
	{
		return job;
	}

	public void setJob(byte job)
	{
		this.job = job;
	}

	public int getExist()
	{
		return exist;
	}

	public void setExist(int exist)
	{
		this.exist = exist;
	}

	public Date getLastLoginTime()
	{
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime)
	{
		this.lastLoginTime = lastLoginTime;
	}

	public Date getLastLogoutTime()
	{
		return lastLogoutTime;
	}

	public void setLastLogoutTime(Date lastLogoutTime)
	{
		this.lastLogoutTime = lastLogoutTime;
	}

	public boolean isOnline()
	{
		return online;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}
}
