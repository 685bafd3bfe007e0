/*
 * Looks up Guild rows by guild id or founder id with one positional HQL parameter, or lists every
 * guild.
 */
package com.xy.guild;

import com.xy.db.BaseDAO;

import java.util.List;

public class GuildDao extends BaseDAO<Guild> {
	
	public Guild getGuildByGuildId(int guildId) {
		return fetch(Guild.class, "from Guild g where g.guildId=?", guildId);
	}
	
	public Guild getGuildByFounderId(int founderId) {
		return fetch(Guild.class, "from Guild g where g.founderId=?", founderId);
	}
	
	public List<Guild> getGuilds(){
		return query(Guild.class, "from Guild");
	}

}
