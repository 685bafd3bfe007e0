/*
 * Applies a critical roll to the equipped item at the packet's equipPlace, using the template
 * named by criticalId. The id is looked up in CriticalTemplate first and then in
 * HighcriticalTemplate. A high critical also consumes one required item in a committed transaction
 * before the roll. equip.critical performs the roll: a non-null result syncs the body slot,
 * refreshes player properties and shows a success message, while null sends a failure message.
 * Both outcomes return true; false is kept for rejected requests.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.JsonTemplate;
import com.xy.data.DataService;
import com.xy.item.GameEquip;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.template.CriticalTemplate;
import com.xy.template.HighcriticalTemplate;
import com.xy.world.player.Player;
import com.xy.world.sync.EquipBodySync;

/**
 * 装备暴击
 */
public class NpcFuncCriticalEquip implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncCriticalEquip.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		int criticalId = packet.getInt("criticalId");
		int place = packet.getInt("equipPlace");
		CqPacket resp = (CqPacket) obj;
		// An id of -1 is rejected without sending any error to the client.
		if (criticalId == -1) {
			return false;
		}
		JsonTemplate template = null;
		// 判断是否为高级暴击
		template = (JsonTemplate) DataService.instance.getTemplate(CriticalTemplate.class, criticalId);
		boolean cType = false;
		// cType records which table matched, and that decides below whether an item is consumed.
		if (template == null) {
			template = (JsonTemplate) DataService.instance.getTemplate(HighcriticalTemplate.class, criticalId);
			cType = true;
		}
		GameEquip equip = player.getEquipmentBody().getEquipment(place);
		if (equip == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0021));
			return false;
		}
		// 暴击的装备检查
		int errCase = equip.isAvailableCritical(template);
		// Codes -1 and -2 map to distinct errors. Any other value lets the roll go ahead.
		if (errCase == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return false;
		}else if(errCase == -2){
			player.sendError(packet.getCCode(), D._T(D.npc_0022));
			return false;
		}

		// 检查是否有高级暴击所需物品
		int itemId = 0;
		if (cType) {
			itemId = ((HighcriticalTemplate) template).getNeed();
			// The presence check only looks for one copy. The removal below can still throw
			// NoEnoughGameItemException, which is handled with its own rollback.
			if (player.getBag().getGameItem(itemId) == null) {
				player.sendError(packet.getCCode(), D._T(D.npc_0023));
				return false;
			}
			PlayerTransaction tx = player.newTransaction("equip_critical");
			try {
				// The item is committed as spent before the roll, so an unsuccessful roll still
				// costs it.
				player.getBag().removeGameItemIngoreInstanceId(itemId, 1, tx, true);
				tx.commit();
			} catch (NoEnoughGameItemException e) {
				tx.rollback();
				log.error(e.toString());
				player.sendError(packet.getCCode(), D._T(D.npc_0023));
				return false;
			}
		}

		// On success crit holds at least two values, which are logged as crit[0] and crit[1].
		int[] crit = equip.critical(template);
		boolean success = (crit != null);
		if (success) {
			player.addSync(new EquipBodySync(place, equip, true, true));
			player.refreshProperties(false);
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0024));
			log.info("equipId[{}]redToken[{}][{}]success[{}]crit[{}][{}]", packet.getCCode(), player, equip.getId(),
					itemId, cType ? 1 : 0, success, crit[0], crit[1]);
		} else {
			player.sendMsg(packet.getCCode(), D._T(D.npc_0025));
			log.info("equipId[{}]redToken[{}][{}]success[{}]", packet.getCCode(), player, equip.getId(), itemId,
					cType ? 1 : 0, success);
		}
		return true;
	}
}
