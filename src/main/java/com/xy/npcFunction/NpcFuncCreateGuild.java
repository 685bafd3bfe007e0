/*
 * Hands guild creation to the GuildService from CqServiceContainer, passing the packet and
 * session. It returns true regardless and leaves all result reporting to that service.
 */
package com.xy.npcFunction;

import com.xy.net.CqPacket;
import com.xy.net.CqServiceContainer;
import com.xy.service.GuildService;
import com.xy.world.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpcFuncCreateGuild implements NpcFunc{

	private static final Logger log = LoggerFactory.getLogger(NpcFuncCreateGuild.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		GuildService gs = CqServiceContainer.getDefault().get(GuildService.class);
		gs.createGuild(packet, player.getSession());
		return true;
	}

}
