/*
 * Refines the equipment worn in a body slot using the StrengthenTemplate picked by strengId. The
 * request is rejected unless the slot's equipment matches the client's instanceId,
 * isAvailablePropStrengthen accepts the template, and the player holds enough of the cost token.
 * The token is spent in a committed transaction before propStrengthen runs, so a failed refinement
 * still consumes it. The handler returns true whether the refinement itself succeeds or fails.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.notice.NoticeManager;
import com.xy.template.StrengthenTemplate;
import com.xy.world.player.Player;
import com.xy.world.sync.EquipBodySync;

import jif.transaction.NoEnoughValueException;

/**
 * 
 * <p>
 * 装备精炼
 */
public class NpcFuncStrengthenEquip implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncStrengthenEquip.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		int strengId = packet.getInt("strengId");// 精炼等级ID
		int place = packet.getInt("equipPlace");// 装备位置ID
		int instanceId = packet.getInt("instanceId");// 当前该位置的装备instanceId，校验用
		CqPacket resp = (CqPacket) obj;

		// A strengId of -1 is rejected silently, before any template lookup.
		if (strengId == -1) {
			return false;
		}

		// 精炼参数获取
		StrengthenTemplate strengthenTemplate = (StrengthenTemplate) DataService.instance
				.getTemplate(StrengthenTemplate.class, strengId);
		if (strengthenTemplate == null) {
			return false;
		}

		
		GameEquip equip = player.getEquipmentBody().getEquipment(place);
		// An empty slot and an instanceId that no longer matches the worn equipment produce the
		// same error.
		if (equip == null || equip.getInstanceId() != instanceId)
		{
			player.sendError(packet.getCCode(), D._T(D.npc_0014));
			return false;
		}

		// 精炼部位利用率检测，幻影精炼度消耗
		int errCase = equip.isAvailablePropStrengthen(strengthenTemplate);
		// 精炼等级不匹配
		if (errCase == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return false;
		}
		// 该穿戴部位利用率满了
		if (errCase == -2) {
			player.sendError(packet.getCCode(), D._T(D.npc_0016));
			return false;
		}

		int[] cost = strengthenTemplate.getCost();// 幻影精炼度消耗参数{id,count}
		// 幻影精炼度检测
		if (player.getTokenCurrency(RewardType.getType(cost[0])) < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0017));
			return false;
		}

		// 消耗幻影精炼度
		PlayerTransaction tx = player.newTransaction("equip_strengthen");
		try {
			// Deducts through the token manager, matching the balance read by getTokenCurrency
			// above; a throw here rolls back and reports the same shortage message.
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			tx.rollback();
			log.error("[EQUIP-STRENGTHEN]" + e.toString());
			player.sendError(packet.getCCode(), D._T(D.npc_0017));
			return false;
		}

		// 精炼
		int[] propStren = equip.propStrengthen(strengthenTemplate);
		// A null result means the refinement failed. Otherwise the first two entries of the result
		// are logged as the resulting property pair.
		boolean success = propStren != null;
		if (success) {
			player.sendMsg(packet.getCCode(), D._T(D.npc_0018));
			player.addSync(new EquipBodySync(place, equip, true, true));
			// 精炼+7时发全服公告
			if(strengthenTemplate.getStrLevel()==7) {
				NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_EQUIP_QUALITY_HIGHEST, player, equip);
			}
			log.info("equipId[{}]redToken[{}][{}]success[{}]prop[{}][{}]", "npcFuncStrengthenEquip", player,
					equip.getId(), cost[0], cost[1], success, propStren[0], propStren[1]);
		} else {
			player.sendMsg(packet.getCCode(), D._T(D.npc_0019));
			log.info("equipId[{}]redToken[{}][{}]success[{}]", "npcFuncStrengthenEquip", player, equip.getId(),
					cost[0], cost[1], success);
		}

		return true;
	}
}
