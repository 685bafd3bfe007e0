/*
 * Teleports a player through an NPC. The NPC's first event id picks a TeleportationTemplate
 * holding the target map, the spawn coordinate and a table of limits. Each limit row is {type,
 * key, value} and is handled in order inside one transaction. Level and guild rows only check;
 * token and item rows check and then deduct; VIP and activity rows refuse outright. Any failure
 * rolls back the transaction and returns false; the transaction is committed and goMap called only
 * after every row passes.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.def.TeleportationLimitType;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.template.TeleportationTemplate;
import com.xy.world.obj.Npc;
import com.xy.world.player.Player;

import jif.jedis.JedisDAO;
import jif.transaction.NoEnoughValueException;

/**
 * 
 * <p>
 * 传送功能
 */
public class NpcFuncTeleportation implements NpcFunc 
{
	private static final LogDecorator log = new LogDecorator(NpcFuncTeleportation.class);
	/**
	 * This instance is shared by all calls, and only the guild limit uses it, to read a stored
	 * guild id.
	 */
	static JedisDAO jedisDao = new JedisDAO();
	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) 
	{
		int npcId = packet.getInt("npcId");
		CqPacket resp = (CqPacket) obj;
		
		// 取NPC对应的传送模板
		Npc npc = (Npc) ObjectAccessor.getGameObjectById(npcId);
		// Only eventId[0] is used to choose the teleport template.
		int[] eventId = npc.getTemplate().getEventId();
		
		TeleportationTemplate tt = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, eventId[0]);
		if (tt == null) {
			log.error("[NPC_TELEPORTATION]CASE[TeleportationTemplate is null]");
			return false;
		}
		
		int mapId = tt.getTargetMap();     // 地图Id
		int[][] limit = tt.getTeleportationLimit(); // 传送限制
		int[] pos = tt.getBornCoordinate();			// 目标地图出生坐标
		
		// 日志
		int[] consumeItem = new int[] { 0, 0 };
		int[] consumeToken = new int[] { 0, 0 };
		
		// check limit
		if (limit != null && limit.length > 0) {
			PlayerTransaction tx = player.newTransaction("teleportation");
			try {
				int len = limit.length;
				for (int i = 0; i < len; i++) {
					int limitType = limit[i][0];   // 限制类型
					int key = limit[i][1];		   // 限制KEY; token_id, item_id
					int value= limit[i][2];        // 限制VALUE; level, count
					switch (TeleportationLimitType.getType(limitType)) {
					case LEVEL_LIMIT:
						if (player.getLevel() < value) {
							player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0006));
							tx.rollback();
							return false;
						}
						break;
					case TOKEN_CONSUME:{
						int count = player.getTokenCurrency(RewardType.getType(key)); // 判断是否钱币不足
						if (count < value) {
							player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0004));
							tx.rollback();
							return false;
						}
						// 去扣除
						player.decTokenCurrency(RewardType.getType(key), value, tx, true);
						consumeToken[0] = key;
						consumeToken[1] = value;	
						break;
						}
					case ITEM_CONSUME:{
						int count = player.getBag().getGameItemCount(key); // 判断是否物品不足
						if (count < value) {
							player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0007));
							tx.rollback();
							return false;
						}
						// 去扣除
						player.getBag().removeGameItemIngoreInstanceId(key, value, tx, true);
						consumeItem[0] = key;
						consumeItem[1] = value;	
						break;
						}
					// VIP and activity rows refuse without sending the player any message.
					case VIP_LIMIT:
						tx.rollback();
						return false;
					case ACTIVITY_LIMIT:
						tx.rollback();
						return false;
					case GUILD_LIMIT:
						// The string stored under the key shabokking must equal the player's guild
						// id exactly; a missing value or any mismatch refuses the teleport.
						String guildId = jedisDao.getStringData("shabokking", "0");
						if (guildId == null || !guildId.equals(player.getGuildId())) {
							tx.rollback();
							return false;
						}
						break;
					}
				}
				
				tx.commit();
			} catch (NoEnoughValueException | NoEnoughGameItemException e) {
				e.printStackTrace();
				tx.rollback();
				return false;
			}
		}
			
		// 传送
		player.goMap(mapId, pos[0], pos[1]);
		
		log.info("mapId[{}]redItem[{}][{}]redToken[{}][{}]", "npcFuncTeleportation", player, mapId,
				consumeItem[0], consumeItem[1], consumeToken[0], consumeToken[1]);
		
		return true;
	}


}
