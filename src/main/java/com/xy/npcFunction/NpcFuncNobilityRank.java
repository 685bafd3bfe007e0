/*
 * Passes the ranking request to the RankService from the default service container, which fills
 * the response packet; the handler itself always returns true.
 */
package com.xy.npcFunction;

import com.xy.net.CqPacket;
import com.xy.service.RankService;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能：获取贵族排行榜
 *
 */
public class NpcFuncNobilityRank implements NpcFunc {
	private static final Logger log = LoggerFactory.getLogger(NpcFuncNobilityRank.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		RankService rs = ServiceContainer.getDefault().get(RankService.class);
		rs.getprestigeRank(packet, player, (CqPacket) response);
		return true;
	}
}
