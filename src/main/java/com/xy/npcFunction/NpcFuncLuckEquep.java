/*
 * Applies a luck upgrade to the equipment worn in the packet's place, using the template chosen by
 * luckId. The template's equip place must equal the requested place, the slot must hold equipment,
 * and the equipment must accept the template. Currency is then charged in a committed transaction,
 * and strenLucknek performs the upgrade. A non-null result counts as success: the slot is synced,
 * properties are refreshed, and a marquee notice is sent when the luck value reaches 6. A failed
 * upgrade still returns true after its message.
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
import com.xy.template.LuckynekTemplate;
import com.xy.world.player.Player;
import com.xy.world.sync.EquipBodySync;

import jif.transaction.NoEnoughValueException;

/**
 * 功能：装备幸运锻造
 */
public class NpcFuncLuckEquep implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncLuckEquep.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		int place = packet.getInt("place");
		int typeId = packet.getInt("luckId");

		if (player == null) {
			return false;
		}

		LuckynekTemplate template = (LuckynekTemplate) DataService.instance.getTemplate(LuckynekTemplate.class, typeId);

		if (template == null) {
			log.error("[LUCKEQUIP]TYPEID[" + typeId + "]");
			return false;
		}

		if (template.getEquipPlace() != place) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.equip_0008));
			return false;
		}

		GameEquip equip = player.getEquipmentBody().getEquipment(place);

		if (equip == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0021));
			return false;
		}

		int errCode = equip.isAvailableLuck(template);

		// isAvailableLuck refuses with -1 or -2; any other code lets the upgrade go ahead.
		switch (errCode) {
		case -1:
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return false;
		case -2:
			player.sendError(packet.getCCode(), D._T(D.npc_0016));
			return false;
		}

		int[] cost = template.getCost();

		int curValue = player.getTokenCurrency(RewardType.getType(cost[0]));

		if (curValue < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0004));
			return false;
		}

		// The charge is committed before strenLucknek runs, so the currency stays spent when it
		// returns null.
		PlayerTransaction tx = player.newTransaction("lucknek");
		try {
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			e.printStackTrace();
			tx.rollback();
		}

		int[] lucknek = equip.strenLucknek(template);
		boolean success = lucknek != null;

		if (success) {
			player.addSync(new EquipBodySync(place, equip, true, true));

			player.refreshProperties(false);

			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0045));

			if (equip.luckValue == 6) {
				NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_EQUIP_LUCKY_HIGHEST, player, equip);
			}

			// lucknek[1] is logged as the resulting luck value; it is read only on the success
			// branch, where lucknek is non-null.
			log.info("equipId[{}]redToken[{}][{}]success[{}]luckVal[{}]", "npcFuncLuckEquep", player, equip.getId(), cost[0], cost[1],
					success, lucknek[1]);
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0046));

			log.info("equipId[{}]redToken[{}][{}]success[{}]", "npcFuncLuckEquep", player, equip.getId(), cost[0], cost[1], success);
		}

		return true;
	}
}
