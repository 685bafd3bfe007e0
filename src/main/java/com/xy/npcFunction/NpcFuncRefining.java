/*
 * Refines the weapon the player wears. The packet names a refining template and the weapon's
 * instance id. The request is refused when either is -1, when the template is unknown, when the
 * worn weapon's instance id differs, or when isAvailablePropRefining returns -1 or -2. Currency is
 * then charged in its own committed transaction, and propRefining decides the outcome. A non-null
 * result syncs the weapon slot, refreshes properties, sends a marquee notice and logs the refined
 * property pair. A failed refining keeps the charge and still returns true.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.EquipPlace;
import com.xy.def.ItemType;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.notice.NoticeManager;
import com.xy.service.NpcService;
import com.xy.template.RefiningPropTemplate;
import com.xy.world.player.Player;
import com.xy.world.sync.EquipBodySync;

import jif.transaction.NoEnoughValueException;

/**
 * 功能:武器精练
 */
public class NpcFuncRefining implements NpcFunc {
	/**
	 * The logger is built on NpcService's class, so these entries appear under that class name.
	 */
	private static final LogDecorator log = new LogDecorator(NpcService.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		int npcId = packet.getInt("npcId");
		int refiningType = packet.getInt("refiningId");
		int instanceId = packet.getInt("instanceId");

		// 非法请求
		if (refiningType == -1 || instanceId == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0026));
			return false;
		}

		// 模板数据
		RefiningPropTemplate refiningPropTemplate = (RefiningPropTemplate) DataService.instance.getTemplate(
				RefiningPropTemplate.class, refiningType);
		if (refiningPropTemplate == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0026));
			return false;
		}
		// 检查身上是否有此武器

		GameEquip equip = player.getEquipmentBody().getEquipment(ItemType.WEAPON.getEquipPlace().getValue());

		// 非法指定instanceId
		if (equip == null || equip.getInstanceId() != instanceId) {
			player.sendError(packet.getCCode(), D._T(D.npc_0014));
			return false;
		}

		// 是否满足精炼条件
		int errCase = equip.isAvailablePropRefining(refiningPropTemplate);

		if (errCase == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return false;
		}

		if (errCase == -2) {
			player.sendError(packet.getCCode(), D._T(D.npc_0027));
			return false;
		}

		// 消耗
		PlayerTransaction tx = player.newTransaction("equip_refing");
		int[] cost = refiningPropTemplate.getCost();
		try {
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			// A currency shortage rolls back and returns before propRefining is called, so the
			// weapon is left unchanged.
			tx.rollback();
			log.error(e.toString());
			player.sendError(packet.getCCode(), D._T(D.npc_0005));
			return false;
		}

		// 对武器进行精炼
		int[] propRefi = equip.propRefining(refiningPropTemplate);
		boolean success = propRefi != null;
		if (success) {
			player.addSync(new EquipBodySync(EquipPlace.WEAPON.getValue(), equip, true, true));
			player.refreshProperties(false);
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0028));
			NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_EQUIP_REFINING, player, equip);
			// propRefi[0] and propRefi[1] are logged as the refined property pair, and they are
			// read only when propRefi is non-null.
			log.info("equipId[{}]redToken[{}][{}]success[{}]prop[{}][{}]", packet.getCCode(), player, equip.getId(), cost[0], cost[1],
					success, propRefi[0], propRefi[1]);
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0029));
			log.info("equipId[{}]redToken[{}][{}]success[{}]", packet.getCCode(), player, equip.getId(), cost[0], cost[1], success);
		}

		return true;
	}
}
