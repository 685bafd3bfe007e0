package com.xy.npcFunction;

import com.xy.net.CqPacket;
import com.xy.world.player.Player;

/**
 * Npc功能的接口
 */
public interface NpcFunc {
	/**
	 * 处理玩家的某个请求
	 */
	boolean handle(Player player , CqPacket packet ,Object wrapper);

}
