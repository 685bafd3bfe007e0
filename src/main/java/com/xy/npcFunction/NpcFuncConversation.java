package com.xy.npcFunction;

import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/**
 * 与Npc对话: the function of an NPC without sub-functions. Nothing changes; the empty reply
 * confirms the talk.
 */
public class NpcFuncConversation implements NpcFunc {

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		return true;
	}

}
