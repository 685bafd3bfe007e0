/*
 * Reads membership records through the BaseDAO helpers: by primary key, by guild, by player, by
 * position within a guild, or all of them. It also counts a guild's members whose impeach flag is
 * set. Parameters fill the "?" placeholders in the order they are passed.
 */
package com.xy.guild;

import com.xy.Platform;
import com.xy.db.BaseDAO;

import java.util.List;

public class GuildMembersDao extends BaseDAO<GuildMembers>{

	public GuildMembers getGuildMember(int id)
	{
		return find(GuildMembers.class,id);
	}
	public List<GuildMembers> getGuildMembers(int guildId)
	{
		return query(GuildMembers.class,"from guildMembers g where g.guildId=?",guildId);
	}
	public GuildMembers getGuildMemberByPlayerId(int playerId)
	{
		return fetch(GuildMembers.class,"from guildMembers g where g.playerId=?",playerId);
		
	}
	public List<GuildMembers> getGuildMembersByPosition(int position,int guildId)
	{
		return query(GuildMembers.class,"from GuildMembers g where g.position=? and g.guildId=?",position,guildId);
	}
	/**
	 * The impeach flag is matched as 1, and the count is narrowed to int.
	 */
	public int getImpeachCout(int guildId)
	{
		return (int) Platform.getEntityManager().count("select count(*) from GuildMembers g where g.guildId=? and g.impeach=1",guildId);
		
	}
	public List<GuildMembers> getGuildMembers()
	{
		return query(GuildMembers.class,"from GuildMembers");
	}
	
}
