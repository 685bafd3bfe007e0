/*
 * Checks that a player may use an NPC for a given function. The NPC must exist, share the player's
 * map instance, be within dialogue distance, and have a template function equal to ntype. Each
 * failed check sends an error with code 0 and returns false. Only the distance error can be
 * silenced, by passing notify as false.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.def.NpcType;
import com.xy.math.Vector2f;
import com.xy.world.obj.Npc;
import com.xy.world.player.Player;

/**
 * 
 * <p>
 * NPC交互相关的工具函数类
 */
public class NpcFuncUtils {
    public static boolean npcIsAvailable(int npcId, Player player, NpcType ntype, boolean notify) {
        Npc npc = (Npc) ObjectAccessor.getGameObjectById(npcId);
        if (npcId == -1 || npc == null) {
            player.sendError(0, D._T(D.npc_0037));
            return false;
        }
        //玩家跟NPC须在同一个地图实例
        if (player.getMap().getInstanceId() != npc.getMap().getInstanceId()) {
            //发送错误
            player.sendError(0, D._T(D.npc_0038));
            return false;
        }
        Vector2f npcPos = npc.getPosition();
        //检测npc的距离在合法范围
        int disLimit = DataService.settings.getDialoguedistance();
        //与距离的平方比较
        disLimit *= disLimit;
        if (player.getPosition().distanceSquared(npcPos) > disLimit) {
        	if(notify) {
        		player.sendError(0, D._T(D.npc_0039));
        	}
            return false;
        }
        //检测功能匹配
        if (npc.getTemplate().getFunction() != ntype.getValue()) {
            player.sendError(0, D._T(D.npc_0040));
            return false;
        }

        return true;
    }
}
