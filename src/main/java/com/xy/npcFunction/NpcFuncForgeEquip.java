/*
 * Handles a forge request by looking up the forge template named by the packet's forgeId and
 * creating its result item. It then checks that the item is equipment, that the player holds
 * enough of the cost currency and that the player meets the item's required level. After that it
 * dispatches on the template's item location. Location 1 takes materials from the bag and puts the
 * new equipment into the bag. Location 2 needs a matching item worn on the body, unequips that
 * slot and wears the new equipment. Any other location forges nothing, but the request is still
 * logged and returns true.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.ItemType;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.template.ForgeTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.world.player.Player;

import java.text.MessageFormat;

import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;

public class NpcFuncForgeEquip implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncForgeEquip.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object response) {
		int forgeId = packet.getInt("forgeId");
		CqPacket resp = (CqPacket) response;

		// A forgeId of -1 is refused before any template lookup, with the same error as an unknown
		// id.
		if (forgeId == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0001));
			return false;
		}

		DataService ds = ServiceContainer.getDefault().get(DataService.class);
		ForgeTemplate forgeTemplate = (ForgeTemplate) ds.getTemplate(ForgeTemplate.class, forgeId);
		if (forgeTemplate == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0001));
			return false;
		}

		int itemId = forgeTemplate.getItemId();

		int itemLoc = forgeTemplate.getItemLocation();

		int[] consumeItem = forgeTemplate.getItem();
		int[] cost = forgeTemplate.getCost();

		StditemsTemplate itemTemplate = (StditemsTemplate) ds.getTemplate(StditemsTemplate.class, itemId);

		// The item is built before the currency and level checks, so a template whose item is not
		// equipment is refused first. The instanceof test also fails on a null result.
		GameItem equip = ItemUtil.createGameItem(itemId);

		if (!(equip instanceof GameEquip)) {
			player.sendError(packet.getCCode(), D._T(D.npc_0003));
			return false;
		}

		// 检查货币是否足够
		if (player.getTokenCurrency(RewardType.getType(cost[0])) < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0005));
			return false;
		}

		if (player.getLevel() < itemTemplate.getNeedLevel()) {
			player.sendError(packet.getCCode(), D._T(D.npc_0006));
			return false;
		}

		// The template's item location picks the forging path; values other than 1 and 2 fall
		// through and still reach the log and the true return.
		switch (itemLoc) {
		case 1:
			forge1(consumeItem, cost, player, forgeTemplate, forgeId, equip, itemTemplate);
			break;
		case 2:
			forge2(consumeItem, cost, player, forgeTemplate, forgeId, equip, itemTemplate);
			break;
		default:
			break;
		}

		log.info("equipId[{}]forgeId[{}]", packet.getCCode(), player, forgeId);

		return true;
	}

	/**
	 * Forges into the bag. When cost has exactly two entries, the currency check is repeated and
	 * isdecToken is set, so the log shows the token type and amount; otherwise it writes 0 for
	 * both.
	 */
	public void forge1(int[] consumeItem, int[] cost, Player player, ForgeTemplate forgeTemplate, int forgeId, GameItem equip,
			StditemsTemplate itemTemplate) {
		boolean isdecToken = false;
		if (cost != null && cost.length == 2) {
			isdecToken = true;
			if (player.getTokenCurrency(RewardType.getType(cost[0])) < cost[1]) {
				player.sendError(0, D._T(D.npc_0005));
				return;
			}
		}

		boolean flag = true;
		// consumeItem is read as [item id, count], and null means no material is needed. On a
		// shortage, the number in the message comes from forgeId: forge type 1 formats forgeId -
		// 1, and other types format forgeId - 10, so forgeId 12 with type 2 shows 2.
		if (consumeItem != null && player.getBag().getGameItemCount(consumeItem[0]) < consumeItem[1]) {
			String msg = "";

			if (forgeTemplate.getForgeType() == 1) {
				msg = MessageFormat.format(D._T(D.npc_0008), forgeId - 1);
			} else {
				msg = MessageFormat.format(D._T(D.npc_0009), forgeId - 10);
			}
			player.sendFlyMsg(0, msg);
			flag = false;
		}

		if (flag) {
			// Material removal, currency deduction and adding the new item share one transaction.
			// A shortage exception from any of them rolls all three back and sends the failure
			// error instead of the success message.
			PlayerTransaction tx = player.newTransaction("forge");
			try {
				if (consumeItem != null) {
					player.getBag().removeGameItemIngoreInstanceId(consumeItem[0], consumeItem[1], tx, true);
				}
				player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
				player.getBag().addGameItem(equip, 1, tx, true);

				tx.commit();
				flag = true;
				log.info("consumeItem[{}][{}]redToken[{}][{}]gainItem[{}][{}]", "npcFuncForgeEquip", player, consumeItem == null ? 0
						: consumeItem[0], consumeItem == null ? 0 : consumeItem[1], isdecToken ? cost[0] : 0, isdecToken ? cost[1] : 0,
						equip.getId(), 1);
			} catch (NoEnoughGameItemException | NoEnoughValueException e) {
				tx.rollback();
				flag = false;
				player.sendError(0, D._T(D.npc_0010));
			}

			if (flag) {
				String msg = MessageFormat.format(D._T(D.npc_0011), itemTemplate.getName());
				player.sendFlyMsg(0, msg);
			}
		}
	}

	/**
	 * Forges onto the body. Here the material is looked up by equipment id among the worn items
	 * rather than counted in the bag.
	 */
	public void forge2(int[] consumeItem, int[] cost, Player player, ForgeTemplate forgeTemplate, int forgeId, GameItem equip,
			StditemsTemplate itemTemplate) {
		boolean flag = true;
		if (consumeItem != null && player.getEquipmentBody().getEquipmentById(consumeItem[0]) == null) {
			String msg = "";

			if (forgeTemplate.getForgeType() == 1) {
				msg = MessageFormat.format(D._T(D.npc_0008), forgeId - 1);
			} else {
				msg = MessageFormat.format(D._T(D.npc_0009), forgeId - 10);
			}
			player.sendFlyMsg(0, msg);
			flag = false;
		}
		if (flag) {
			PlayerTransaction tx = player.newTransaction("forge");
			try {
				// The slot to clear is found by mapping the result item's stdMode to an item
				// type's equip place. This unequips whatever sits where the new equipment goes,
				// and it happens outside the transaction.
				player.getEquipmentBody().unEqu(ItemType.getType(itemTemplate.getStdMode()).getEquipPlace());
				player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
				tx.commit();
				flag = true;
				log.info("redItem[{}][{}]redToken[{}][{}]gainItem[{}][{}]", "npcFuncForgeEquip", player,
						consumeItem == null ? 0 : consumeItem[0], consumeItem == null ? 0 : consumeItem[1], cost[0], cost[1],
						equip.getId(), 1);
			} catch (NoEnoughValueException e) {
				tx.rollback();
			}
			if (flag) {
				// The new equipment is worn only after the transaction block has finished.
				player.getEquipmentBody().equ((GameEquip) equip);
				String msg = MessageFormat.format(D._T(D.npc_0011), itemTemplate.getName());
				player.sendFlyMsg(0, msg);
			}
		}
	}
}
