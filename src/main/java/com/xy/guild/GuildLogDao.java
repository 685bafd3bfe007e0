/*
 * Reads guild logs by id, by guild (optionally a page of count rows starting at begin), or all at
 * once, and bulk-deletes old ones.
 */
package com.xy.guild;

import com.xy.Platform;
import com.xy.db.BaseDAO;

import java.util.List;

public class GuildLogDao  extends BaseDAO<GuildLog>{
	
	public GuildLog getGuildLog(int id) {
		return find(GuildLog.class, id);
	}
	
	public List<GuildLog> getLogsByGuildId(int guildId){
		return query(GuildLog.class,"from GuildLog g where g.guildId=?",guildId);
	}
	public List<GuildLog> getLogs(int guildId,int begin,int count){
		return limitQuery(GuildLog.class,"from GuildLog g where g.guildId=?",begin,count,guildId);
	}
	public List<GuildLog> getLogs(){
		return query(GuildLog.class,"from GuildLog");
	}
	/**
	 * Loads every log whose eventTime is strictly before expirationTime, deletes that list through
	 * the platform entity manager and returns how many rows it held.
	 */
	public int delLogsbyTime(long expirationTime){
		
		List<GuildLog> expirLogs = Platform.getEntityManager().query(GuildLog.class,"from GuildLog g where g.eventTime < ?",expirationTime);
		
		int size = expirLogs.size();
		
		Platform.getEntityManager().delete(expirLogs, size);
		
		return size;
	}
}
