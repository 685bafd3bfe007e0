package com.xy.npcFunction;

import com.xy.D;
import com.xy.net.CqPacket;
import com.xy.service.NpcService;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;

/**
 * 领取奖励: hands in the items of a RecoverTemplate row (packet field recoverId) for its reward
 * through NpcService.getReward.
 */
public class NpcFuncGetReward implements NpcFunc {

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		NpcService ns = ServiceContainer.getDefault().get(NpcService.class);
		if (ns.getReward(packet.getInt("recoverId"), player)) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0001));
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0081));
		}
		return true;
	}

}
