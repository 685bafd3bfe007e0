/*
 * Serves client requests made at NPCs: the shop list, buying and selling, equipment recycling,
 * forging, strengthening, critical, luck and refining upgrades, attribute reset, warehouse access
 * and guild creation. Almost every handler first calls npcIsAvailable. That check resolves the NPC
 * from the packet's "npcId" and tests the session's player, the map instance, the dialogue
 * distance and the NPC's function type before any work is done. Paid operations open a
 * PlayerTransaction, deduct items or token currency in it and commit, or roll back when a caught
 * exception interrupts them. The equipment change itself is applied afterwards and pushed to the
 * client with sync objects and refreshProperties.
 */
package com.xy.service;

import com.xy.D;
import com.xy.JsonTemplate;
import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.EquipPlace;
import com.xy.def.ItemType;
import com.xy.def.NpcType;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.item.bag.BagGrid;
import com.xy.item.ware.Ware;
import com.xy.log.LogDecorator;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.net.CqServiceContainer;
import com.xy.net.SubData;
import com.xy.notice.NoticeManager;
import com.xy.template.CriticalTemplate;
import com.xy.template.ForgeTemplate;
import com.xy.template.HighcriticalTemplate;
import com.xy.template.LuckynekTemplate;
import com.xy.template.NpcshopTemplate;
import com.xy.template.RecoverTemplate;
import com.xy.template.RefiningPropTemplate;
import com.xy.template.ResettingTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.template.StrengthenTemplate;
import com.xy.util.GoodsUtil;
import com.xy.world.obj.Npc;
import com.xy.world.player.Player;
import com.xy.world.sync.BagGridSync;
import com.xy.world.sync.EquipBodySync;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntLongHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import jif.data.Reloadable;
import jif.event.Event;
import jif.event.EventListener;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;
import jif.updater.Updatable;
import jif.util.DayListener;
import jif.util.HourListener;

@OPHandler
public class NpcService implements Service, EventListener, Reloadable, Updatable,
		DayListener, HourListener {
	/**
	 * Besides error lines, this logger writes per-player audit records through infoPlayer, tagged
	 * with an action name such as "forgeEquip" or "recover".
	 */
	private final static LogDecorator log = new LogDecorator(
            NpcService.class);
	
	@Override
	public void startup() throws Exception {
	}

	/**
	 * Generic NPC interaction: the whole request goes to the Npc found by "npcId", with no
	 * npcIsAvailable gate. The NPC fills resp itself, and any exception is only printed.
	 */
	@OP(code=3147)
    public void handle(CqPacket packet, ClientSession session) {
        int npcId = packet.getInt("npcId");
        Player player = (Player) session.getClient();
        CqPacket resp = new CqPacket(packet.getCCode());
        Npc npc = (Npc) ObjectAccessor.getGameObjectById(npcId);
        try {
        	// A false result from the NPC means no reply is sent at all.
        	boolean success = npc.handle(player, packet, resp);
            if (success) {
            	player.send(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * With notify false, a player outside dialogue range is turned away silently, while the other
	 * rejections in npcIsAvailable still send their error.
	 */
	@OP(code=3148)
	public void showGoodsList(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.SHOP, false)) {
			return;
		}
		CqPacket resp = new CqPacket(packet.getCCode());
		final List<SubData> goodsList = new ArrayList<SubData>();
		// forEachValue visits every shop template in hash-map order, and returning true from
		// execute keeps the iteration going to the end.
		final TIntObjectHashMap<NpcshopTemplate> npcShopList = (TIntObjectHashMap<NpcshopTemplate>) DataService.instance
				.getTemplateAll(NpcshopTemplate.class);
		npcShopList.forEachValue(new TObjectProcedure<NpcshopTemplate>() {
			@Override
			public boolean execute(NpcshopTemplate sl) {
				int goodsId = sl.getGoodsId();
				SubData goodsPrice = GoodsUtil.getGoodsInfoByIdSubData(goodsId);
				goodsList.add(goodsPrice);
				return true;
			}
		});
		resp.put("goodsList", goodsList);
		resp.send(session);
	}

	/**
	 * Only the NPC gate lives here; ItemService reads the purchase fields from the same packet.
	 */
	@OP(code=3149)
	public void buyItem(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.SHOP, true)) {
			return;
		}
		ItemService itemService = ServiceContainer.getDefault().get(ItemService.class);
		itemService.buyItem(packet, session);
	}

	@OP(code=3150)
	public void saleItem(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.SHOP, true)) {
			return;
		}
		// Items sold at a shop NPC are always paid out in RewardType.SLIVER.
		saleItems(packet, session, RewardType.SLIVER);
	}

	@OP(code=3151)
	public void equipRecover(CqPacket packet, ClientSession session) {
		Npc npc = (Npc) ObjectAccessor.getGameObjectById(packet.getInt("npcId"));
		// The NPC type that is required comes from the NPC's own template. A GOD_DOMAIN_RECYCLING
		// NPC is accepted as that type, and every other NPC, including a missing one, must pass as
		// EQUIPMENT_RECYCLING.
		NpcType ntype = npc != null && npc.getTemplate().getFunction() == NpcType.GOD_DOMAIN_RECYCLING.getValue()
				? NpcType.GOD_DOMAIN_RECYCLING : NpcType.EQUIPMENT_RECYCLING;
		if (!npcIsAvailable(packet, session, ntype, true)) {
			return;
		}
		Player player = (Player) session.getClient();
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		final int equipType = packet.getInt("recoverId");
		// getReward is true only when at least one listed item was in the bag. Either way a fly
		// message is shown and then an empty response with the same code is sent.
		if (getReward(equipType, player)) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0001));
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0081));
		}
		CqPacket resp = new CqPacket(packet.getCCode());
		player.send(resp);
	}

	@OP(code=3152)
	public void forgeEquip(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.EQUIPMENT_FORGE, true)) {
			return;
		}
		Player player = (Player) session.getClient();
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		int forgeId = packet.getInt("forgeId");
		// A forgeId of -1 is rejected up front with the same message as an unknown template id.
		if (forgeId == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0001));
			return;
		}
		DataService ds = DataService.instance;
		ForgeTemplate forgeTemplate = (ForgeTemplate) ds.getTemplate(
				ForgeTemplate.class, forgeId);
		if (forgeTemplate == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0001));
			return;
		}
		boolean isdecToken = false;
		int itemId = forgeTemplate.getItemId();
		int itemLoc = forgeTemplate.getItemLocation();
		int[] consumeItem = forgeTemplate.getItem();
		int[] cost = forgeTemplate.getCost();
		StditemsTemplate itemTemplate = (StditemsTemplate) ds.getTemplate(
				StditemsTemplate.class, itemId);
		// The forged item is created before any check passes, and anything that is not a GameEquip
		// is refused.
		GameItem equip = ItemUtil.createGameItem(itemId);
		if (!(equip instanceof GameEquip)) {
			player.sendError(packet.getCCode(), D._T(D.npc_0003));
			return;
		}
		// The cost is optional and is charged only when it is a two-element [rewardType, amount]
		// array. For example {t, 500} needs a balance of at least 500 of type t, and isdecToken
		// remembers that the charge applies.
		if (cost != null && cost.length == 2) {
			isdecToken = true;
			if (player.getTokenCurrency(RewardType.getType(cost[0])) < cost[1]) {
				player.sendError(packet.getCCode(), D._T(D.npc_0005));
				return;
			}
		}

		// The level requirement comes from the item being forged, not from the materials.
		if (player.getLevel() < itemTemplate.getNeedLevel()) {
			player.sendError(packet.getCCode(), D._T(D.npc_0006));
			return;
		}

		// Location 1 takes the material from the bag, and location 2 takes it from the worn
		// equipment. Any other value does nothing and sends no reply.
		switch (itemLoc) {
		case 1:// 背包中
			boolean flag = true;
			// consumeItem is [itemId, count]; holding fewer than count copies of itemId blocks the
			// forge.
			if (consumeItem != null
					&& player.getBag().getGameItemCount(consumeItem[0]) < consumeItem[1]) {
				String msg = "";
				// The shown number is derived from the id. A type 1 forge with forgeId 3 shows 2,
				// and another type with forgeId 12 shows 2 as well.
				if (forgeTemplate.getForgeType() == 1) {
					msg = MessageFormat.format(D._T(D.npc_0008), forgeId - 1);
				} else {
					msg = MessageFormat.format(D._T(D.npc_0009), forgeId - 10);
				}
				player.sendFlyMsg(packet.getCCode(), msg);
				flag = false;
			}
			if (flag) {
				// Removing the material, charging the cost and adding the new equip all join tx,
				// so a shortage in any one step rolls all of them back together.
				final PlayerTransaction tx = player.newTransaction("forge");
				try {
					if (consumeItem != null) {
						player.getBag().removeGameItemIngoreInstanceId(
								consumeItem[0], consumeItem[1], tx, true);// 消耗道具
					}
					if (isdecToken) {
						player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);// 扣钱
					}
					player.getBag().addGameItem(equip, 1, tx, true);
					tx.commit();
					flag = true;
					log.infoPlayer("redItem[{}][{}]redToken[{}][{}]gainItem[{}][{}]",
							"forgeEquip", player,
							consumeItem == null ? 0 : consumeItem[0],
							consumeItem == null ? 0 : consumeItem[1],
							isdecToken ? cost[0] : 0, isdecToken ? cost[1] : 0,
							equip.getId(), 1);
				} catch (NoEnoughGameItemException | NoEnoughValueException e) {
					tx.rollback();
					flag = false;
					player.sendError(packet.getCCode(), D._T(D.npc_0010));
					log.error(e.toString());
				}

				// The success text is sent only when the commit path completed.
				if (flag) {
					String msg = MessageFormat.format(D._T(D.npc_0011),
							itemTemplate.getName());
					player.sendFlyMsg(packet.getCCode(), msg);
				}
			}
			break;
		case 2:// 在装备中
			flag = true;
			// Here the material only has to be worn, found by item id; its count is not checked.
			if (consumeItem != null
					&& player.getEquipmentBody()
							.getEquipmentById(consumeItem[0]) == null) {
				String msg = "";
				if (forgeTemplate.getForgeType() == 1) {
					msg = MessageFormat.format(D._T(D.npc_0008), forgeId - 1);
				} else {
					msg = MessageFormat.format(D._T(D.npc_0009), forgeId - 10);
				}
				player.sendFlyMsg(packet.getCCode(), msg);
				flag = false;
			}
			if (flag) {
				final PlayerTransaction tx = player.newTransaction("forge");
				try {
					// The slot emptied is the target item's slot, found through stdMode, then
					// ItemType, then EquipPlace, so whatever is worn there is taken off. The
					// charge that follows indexes cost[0] and cost[1] without the isdecToken
					// guard, so location 2 templates need a cost of at least two entries.
					player.getEquipmentBody().unEqu(
							ItemType.getType(itemTemplate.getStdMode())
									.getEquipPlace());
					player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);// 扣钱
					tx.commit();
					flag = true;
					log.infoPlayer("redItem[{}][{}]redToken[{}][{}]gainItem[{}][{}]",
							"forgeEquip", player,
							consumeItem == null ? 0 : consumeItem[0],
							consumeItem == null ? 0 : consumeItem[1],
							cost[0], cost[1], equip.getId(), 1);
				} catch (NoEnoughValueException e) {
					tx.rollback();
					flag = false;
					player.sendError(packet.getCCode(), D._T(D.npc_0010));
					log.error(e.toString());
				}

				if (flag) {
					// The new equip is put on only after the commit, and refreshProperties then
					// recomputes the player's stats.
					player.getEquipmentBody().equ((GameEquip) equip);
					player.refreshProperties(false);
					String msg = MessageFormat.format(D._T(D.npc_0011),
							itemTemplate.getName());
					player.sendFlyMsg(packet.getCCode(), msg);
				}
			}
			break;
		}
	}

	@OP(code=3153)
	public void strengthenEquip(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.EQUIPMENT_STRENGTHEN, true)) {
			return;
		}
		// The worn equip at "equipPlace" must carry the client's instanceId, which stops the
		// upgrade from landing on an item swapped since the client last looked.
		Player player = (Player) session.getClient();
		int strengId = packet.getInt("strengId");
		int place = packet.getInt("equipPlace");
		int instanceId = packet.getInt("instanceId");
		if (strengId == -1) {
			Player.sendError(session, D._T(D.npc_0013));
			return;
		}
		StrengthenTemplate strengthenTemplate = (StrengthenTemplate) DataService.instance
				.getTemplate(StrengthenTemplate.class, strengId);
		if (strengthenTemplate == null) {
			Player.sendError(session, D._T(D.npc_0013));
			return;
		}
		GameEquip equip = player.getEquipmentBody().getEquipment(place);
		if (equip == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0021));
			return;
		}
		if (equip.getInstanceId() != instanceId) {
			player.sendError(packet.getCCode(), D._T(D.npc_0014));
			return;
		}
		// isAvailablePropStrengthen answers -1 or -2 for the two refusal reasons. Any other value
		// lets the upgrade go ahead.
		final int errCase = equip.isAvailablePropStrengthen(strengthenTemplate);
		if (errCase == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return;
		} else if (errCase == -2) {
			player.sendError(packet.getCCode(), D._T(D.npc_0016));
			return;
		}

		int[] cost = strengthenTemplate.getCost();
		// The balance is checked before the transaction, so an ordinary shortage gets a message
		// before anything is charged.
		if (player.getTokenCurrency(RewardType.getType(cost[0])) < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0017));
			return;
		}

		final PlayerTransaction tx = player.newTransaction("equip_strengthen");
		try {
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			tx.rollback();
			log.error("[EQUIP-STRENGTHEN]" + e.toString());
		}

		// The upgrade roll happens after the charge. A null result means it failed and the cost
		// stays spent; otherwise the two ints are logged as the changed property.
		final int[] propStren = equip.propStrengthen(strengthenTemplate);
		boolean success = (propStren != null);
		if (success) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0018));
			player.addSync(new EquipBodySync(place, equip, true, true));
			player.refreshProperties(false);
			// Only templates of strength level 7 trigger the server-wide marquee.
			if (strengthenTemplate.getStrLevel() == 7) {
				NoticeManager.getDefault().notice(null,
						AnnouType.MARQUEE_EQUIP_QUALITY_HIGHEST, player, equip);
			}
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]prop[{}][{}]",
					"strengthen", player, equip.getId(), cost[0], cost[1],
					success, propStren[0], propStren[1]);
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0019));
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]",
					"strengthen", player, equip.getId(), cost[0], cost[1],
					success);
		}
	}

	// GM命令强化装备
	public void GmStrengthenEquip(Player player, int place, int type, int value) {
		// Overwrites the value of the first great-property slot whose type matches; the npc_0019
		// message is sent only when no slot matches. The value is cast to byte, so 200 would be
		// stored as -56, and a value of 7 triggers the same marquee as a level 7 strengthen.
		GameEquip equip = player.getEquipmentBody().getEquipment(place);
		for (int i = 0; i < equip.greatPropType.length; i++) {
			if (equip.greatPropType[i] == type) {
				equip.greatPropValue[i] = (byte) value;
				player.sendMsg(0, D._T(D.npc_0018));
				player.addSync(new EquipBodySync(place, equip, true, false));
				player.refreshProperties(false);
				if (value == 7) {
					NoticeManager
							.getDefault()
							.notice(null,
									AnnouType.MARQUEE_EQUIP_QUALITY_HIGHEST,
									player, equip);
				}
				return;
			}
		}
		player.sendMsg(0, D._T(D.npc_0019));
	}

	@OP(code=3154)
	public void criticalEquip(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.EQUIPMENT_STRENGTHEN, true)) {
			return;
		}
		Player player = (Player) session.getClient();
		int criticalId = packet.getInt("criticalId");
		int place = packet.getInt("equipPlace");
		CqPacket resp = new CqPacket(packet.getCCode());
		if (criticalId == -1) {
			Player.sendError(session, D._T(D.npc_0020));
			return;
		}

		// The id is looked up among ordinary critical templates first and then among high-critical
		// ones. cType marks the high-critical case, which also consumes an item.
		JsonTemplate template = null;
		template = (JsonTemplate) DataService.instance.getTemplate(
				CriticalTemplate.class, criticalId);
		boolean cType = false;// 暴击的类型
		if (template == null) {
			template = (JsonTemplate) DataService.instance.getTemplate(
					HighcriticalTemplate.class, criticalId);
			cType = true;
		}
		GameEquip equip = player.getEquipmentBody().getEquipment(place);
		if (equip == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0021));
			return;
		}
		// Both template kinds are passed as JsonTemplate, so isAvailableCritical and critical must
		// accept either kind.
		final int errCase = equip.isAvailableCritical(template);
		if (errCase == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return;
		} else if (errCase == -2) {
			player.sendError(packet.getCCode(), D._T(D.npc_0022));
			return;
		}

		int itemId = 0;
		// Only the high-critical path needs something in the bag: one copy of the item named by
		// getNeed. The ordinary path charges nothing here.
		if (cType) {
			itemId = ((HighcriticalTemplate) template).getNeed();
			if (player.getBag().getGameItem(itemId) == null) {
				player.sendError(packet.getCCode(), D._T(D.npc_0023));
				return;
			} else {
				final PlayerTransaction tx = player.newTransaction("equip_critical");
				try {
					player.getBag().removeGameItemIngoreInstanceId(itemId, 1,
							tx, true);
					tx.commit();
				} catch (NoEnoughGameItemException e) {
					tx.rollback();
					// A failed removal is reported to the session with code 101 through resp.
					resp.setCode(101, session);
					log.error(e.toString());
				}
			}
		}
		final int[] crit = equip.critical(template);
		boolean success = (crit != null);
		if (success) {
			player.addSync(new EquipBodySync(place, equip, true, true));
			player.refreshProperties(false);
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0024));
			// For this action the redToken slots record the consumed item id and 1 or 0 for cType,
			// not a currency.
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]crit[{}][{}]",
					"criticalEquip", player, equip.getId(), itemId, cType ? 1
							: 0, success, crit[0], crit[1]);
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0025));
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]",
					"criticalEquip", player, equip.getId(), itemId, cType ? 1
							: 0, success);
		}
	}

	@OP(code=3155)
	public void refining(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.EQUIPMENT_STRENGTHEN, true)) {
			return;
		}
		Player player = (Player) session.getClient();
		// The npcId was already read by npcIsAvailable, and this second read is discarded.
		packet.getInt("npcId");
		int refiningType = packet.getInt("refiningId");
		int instanceId = packet.getInt("instanceId");
		if (refiningType == -1 || instanceId == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0026));
			return;
		}
		RefiningPropTemplate refiningPropTemplate = (RefiningPropTemplate) DataService.instance
				.getTemplate(RefiningPropTemplate.class, refiningType);
		if (refiningPropTemplate == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0026));
			return;
		}

		// Refining always works on the weapon slot, whatever slot the client has selected.
		GameEquip equip = player.getEquipmentBody().getEquipment(
				ItemType.WEAPON.getEquipPlace().getValue());
		if (equip == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0021));
			return;
		}
		if (equip.getInstanceId() != instanceId) {
			player.sendError(packet.getCCode(), D._T(D.npc_0014));
			return;
		}
		final int errCase = equip.isAvailablePropRefining(refiningPropTemplate);
		if (errCase == -1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return;
		} else if (errCase == -2) {
			player.sendError(packet.getCCode(), D._T(D.npc_0027));
			return;
		}

		final PlayerTransaction tx = player.newTransaction("equip_refing");
		int[] cost = refiningPropTemplate.getCost();
		try {
			// There is no balance pre-check here. A shortage is caught, reported with npc_0005,
			// and the method returns before refining, so the equipment is left unchanged.
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);// 扣钱
			tx.commit();
		} catch (NoEnoughValueException e) {
			tx.rollback();
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0005));
			return;
		}

		final int[] propRefi = equip.propRefining(refiningPropTemplate);
		boolean success = (propRefi != null);
		if (success) {
			player.addSync(new EquipBodySync(EquipPlace.WEAPON.getValue(),
					equip, true, true));
			player.refreshProperties(false);
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0028));
			// Every successful refine is announced, unlike strengthening, which announces only
			// level 7.
			NoticeManager.getDefault().notice(null,
					AnnouType.MARQUEE_EQUIP_REFINING, player, equip);
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]prop[{}][{}]",
					"refining", player, equip.getId(), cost[0], cost[1],
					success, propRefi[0], propRefi[1]);
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0029));
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]",
					"refining", player, equip.getId(), cost[0], cost[1],
					success);
		}

		// An empty response closes the request whether the roll succeeded or failed.
		CqPacket resp = new CqPacket(packet.getCCode());
		player.send(resp);
	}

	@OP(code=3161)
	public void luckEquip(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		int place = packet.getInt("place");
		int typeId = packet.getInt("luckId");
		if (!npcIsAvailable(packet, session, NpcType.EQUIPMENT_STRENGTHEN, true)) {
			return;
		}
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		LuckynekTemplate template = (LuckynekTemplate) DataService.instance
				.getTemplate(LuckynekTemplate.class, typeId);
		if (template == null) {
			// An unknown luckId is only logged; the client gets no reply.
			log.error("[LUCKEQUIP]TYPEID[" + typeId + "]");
			return;
		}
		// 判别装备
		if (template.getEquipPlace() != place) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.equip_0008));
			return;
		}

		// 该部位必须有装备
		GameEquip equip = player.getEquipmentBody().getEquipment(place);
		if (equip == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0021));
			return;
		}

		// 装备能否强化
		final int errCode = equip.isAvailableLuck(template);
		// Only -2 and -1 are refusals; any other code continues to the charge.
		switch (errCode) {
		case -2:
			player.sendError(packet.getCCode(), D._T(D.npc_0016));
			return;
		case -1:
			player.sendError(packet.getCCode(), D._T(D.npc_0015));
			return;
		}

		// 强化消耗
		int[] cost = template.getCost();
		int curValue = player.getTokenCurrency(RewardType.getType(cost[0]));
		if (curValue < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0004));
			return;
		}
		// 扣钱
		final PlayerTransaction tx = player.newTransaction("lucknek");
		try {
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
			tx.commit();
		} catch (NoEnoughValueException e) {
			e.printStackTrace();
			tx.rollback();
		}
		// 强化幸运属性
		final int[] lucknek = equip.strenLucknek(template);
		boolean success = (lucknek != null);
		if (success) {
			player.addSync(new EquipBodySync(place, equip, true, true));
			player.refreshProperties(false);
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0045));
			// 幸运值达到6时跑马灯公告
			if (equip.luckValue == 6) {
				NoticeManager.getDefault().notice(null,
						AnnouType.MARQUEE_EQUIP_LUCKY_HIGHEST, player, equip);
			}
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]luckVal[{}]",
					"luckEquip", player, equip.getId(), cost[0], cost[1],
					success, lucknek[1]);
		} else {
			// 强化失败
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0046));
			log.infoPlayer("equipId[{}]redToken[{}][{}]success[{}]",
					"luckEquip", player, equip.getId(), cost[0], cost[1],
					success);
		}
	}

	@OP(code=3162)
	public void bestReset(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		final int itemId = packet.getInt("itemId");
		final int instanceId = packet.getInt("instanceId");
		final int gridId = packet.getInt("gridId");
		if (!npcIsAvailable(packet, session, NpcType.ATTRIBUTE_RESET, true)) {
			return;
		}
		// The equip is found in the bag by grid, item id and instance id together, so all three
		// must agree.
		GameItem equip = player.getBag().getGameItem(gridId, itemId, instanceId);
		// 是对应装备
		if (!(equip instanceof GameEquip)) {
			player.sendError(packet.getCCode(), D._T(D.npc_0041));
			return;
		}
		// Every reset uses the cost of ResettingTemplate 1.
		ResettingTemplate template = (ResettingTemplate) DataService.instance
				.getTemplate(ResettingTemplate.class, 1);
		int[] cost = template.getCost();
		int curValue = player.getTokenCurrency(RewardType.getType(cost[0]));
		if (curValue < cost[1]) {
			player.sendError(packet.getCCode(), D._T(D.npc_0004));
			return;
		}
		final PlayerTransaction tx = player.newTransaction("bestReset");
		try {
			player.getTokenManager().decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);// 扣钱
			tx.commit();
		} catch (NoEnoughValueException e) {
			e.printStackTrace();
			tx.rollback();
		}
		// propReset returns rows of ints that log.intInt formats for the audit line.
		int[][] resetProp = ((GameEquip) equip).propReset();
		// 同步
		player.addSync(new BagGridSync(gridId, itemId, instanceId, 1,
				(GameEquip) equip, false, true, false, 0));
		player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0042));
		// 日志
		log.infoPlayer("equipId[{}]redToken[{}][{}]resetProp[{}]",
				"bestReset", player, equip.getId(), cost[0], cost[1],
				log.intInt(resetProp));
	}

	@OP(code=3157)
	public void getAllItemWare(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.WARE, true)) {
			return;
		}
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// The full warehouse snapshot is sent before its contents are logged.
		Ware ware = WareService.getInstance().getWareByPlayer(player);
		resp.setData(ware.makeSubData());
		resp.send(session);
		List<BagGrid> grid = ware.getStore().getGrids();
		StringBuilder sb = new StringBuilder();
		for (BagGrid bg : grid) {
			GameItem item = bg.getItem();
			if (item != null) {
				// Builds "id|count" pairs, each with a leading ';'. The first character is removed
				// afterwards, so two stacks give, for example, "1001|5;1002|1".
				sb.append(";" + bg.getItem().getId() + "|" + bg.getCount());
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(0);
		}
		log.infoPlayer("store[{}]", "getAllItemWare", player, sb.toString());
	}

	@OP(code=3158)
	public void moveToWare(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.WARE, true)) {
			return;
		}
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instanceId");
		int count = packet.getInt("count");
		int gridId = packet.getInt("gridId");
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		WareService ws = WareService.getInstance();
		if (player == null) {
			resp.setCode(217, session);
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		// WareService does the move. On a false result nothing more is sent from here.
		boolean isSuccess = ws.moveItemToWare(gridId, player, itemId, count,instanceId);
		if (isSuccess) {
			// After a successful move, the complete warehouse is resent from WareService's cache,
			// keyed by the player id.
			Ware ware = WareService.cacheWareMap.get(player.getId());
			resp.setData(ware.makeSubData());
			resp.send(session);
			log.infoPlayer("itemId[{}]count[{}]", "moveToWare", player, itemId,
					count);
		}
	}

	@OP(code=3159)
	public void moveToBag(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.WARE, true)) {
			return;
		}
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instanceId");
		int count = packet.getInt("count");
		int gridId = packet.getInt("gridId");
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		WareService ws = WareService.getInstance();
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		boolean isSuccess = ws.moveItemToBag(player, itemId, count,
				instanceId, gridId);
		// Unlike moving into the warehouse, a successful move out answers only with the affected
		// grid id in the "inWare" list.
		if (isSuccess) {
			ArrayList<SubData> sdList = new ArrayList<SubData>();
			SubData sd = new SubData();
			sd.put("gridId", gridId);
			sdList.add(sd);
			resp.put("inWare", sdList);
			resp.send(session);
			log.infoPlayer("itemId[{}]count[{}]", "moveToBag", player, itemId,
					count);
		}
	}

	@OP(code=3160)
	public void arrangeWare(CqPacket packet, ClientSession session) {
		if (!npcIsAvailable(packet, session, NpcType.WARE, true)) {
			return;
		}
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		Ware ware = WareService.getInstance().getWareByPlayer(player);
		// The store is rearranged first, and then the whole warehouse is resent so the client
		// shows the new order.
		ware.getStore().arrange();
		resp.setData(ware.makeSubData());
		resp.send(session);
	}

	@OP(code=3090)
	public void createGuild(CqPacket packet, ClientSession session) {// 创建帮会
		// 判断是否为帮会NPC
		if (!npcIsAvailable(packet, session, NpcType.CREATE_GUILD, true)) {
			return;
		}
		// This service is taken from CqServiceContainer, while the shop and data services come
		// from ServiceContainer.
		final GuildService gs = CqServiceContainer.getDefault().get(GuildService.class);
		gs.createGuild(packet, session);
	}

	/**
	 * The hour and day hooks are empty, and both removal queries below answer false.
	 */
	@Override
	public void hourChanged() {
	}

	@Override
	public boolean needRemoveHourListener() {
		return false;
	}

	@Override
	public void dayChanged() {
	}

	@Override
	public boolean needRemoveDayListener() {
		return false;
	}

	@Override
	public boolean update() {
		return false;
	}

	@Override
	public void reload() throws Exception {
	}

	@Override
	public int[] getEventTypes() {
		return null;
	}

	@Override
	public void handleEvent(Event event) {
	}

	@Override
	public void shutdown() throws Exception {
	}

	/**
	 * Recycles every copy of each item id listed in the RecoverTemplate for equipType and rewards
	 * them per copy. Currency rewards are paid inside the transaction, and EXP is granted after
	 * it. The method returns true when at least one listed item was held.
	 */
	public boolean getReward(int equipType, Player player) {

		DataService dataService = ServiceContainer.getDefault().get(
				DataService.class);
		RecoverTemplate recover = (RecoverTemplate) dataService.getTemplate(
				RecoverTemplate.class, equipType);
		if (recover == null) {
			return false;
		}
		int[] equipId = recover.getItemId();
		int[][] rewards = recover.getPrice();
		PlayerTransaction tx = player.newTransaction("equip_recover");
		int rType = 0, rValue = 0;
		boolean isSuccess = false;
		TIntLongHashMap rewardMap = new TIntLongHashMap();
		TIntIntHashMap equipMap = new TIntIntHashMap();
		try {
			for (int eId : equipId) {
				// The bag count ignores instance ids, so every stack of that item id is removed at
				// once.
				int eCount = player.getBag().getGameItemCount(eId);
				// 获取相同装备数量
				if (eCount > 0) {
					isSuccess = true;
					equipMap.put(eId, eCount);
					player.getBag()
							.removeGameItemIngoreInstanceId(eId, eCount, tx,
									true);
					// Each reward row is [type, amount per item] and is scaled by the copies
					// removed. For example, 3 copies and a row {t, 20} add 60 under t; rows of the
					// same type from different items are summed.
					for (int[] reward : rewards) {
						rType = reward[0];
						rValue = reward[1] * eCount;
						if (rewardMap.containsKey(rType)) {
							rewardMap
									.put(rType, rewardMap.get(rType) + rValue);
						} else {
							rewardMap.put(rType, rValue);
						}
					}
				}
			}
			for (int t : rewardMap.keys()) {
				if (t != RewardType.EXP.getValue()) {
					// EXP is left out here and paid separately below. Other totals are narrowed
					// from long to int for addTokenCurrency.
					player.addTokenCurrency(RewardType.getType(t), (int) rewardMap.get(t), tx, true);
				}

			}

			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			log.error("[buyItemError]" + e);
		}

		// For a type that was never accumulated, Trove's get returns the map's no-entry value,
		// which is 0 by default, so no EXP is added.
		long rewardExp = rewardMap.get(RewardType.EXP.getValue());
		if (rewardExp > 0) {
			player.addExp(rewardExp, tx, true);
		}
		// 公告相关（广播）
		for (int eId : equipMap.keys()) {
			StditemsTemplate template = (StditemsTemplate) DataService.instance
					.getTemplate(StditemsTemplate.class, eId);
			StringBuffer buff = new StringBuffer();
			// Reading rewards[0] requires at least one reward row whenever an item was recycled.
			buff.append(RewardType.getName(rewards[0][0])).append("+")
					.append(rewards[0][1]);
			int len = rewards.length;
			for (int i = 1; i < len; i++) {
				buff.append(",").append(RewardType.getName(rewards[i][0]))
						.append("+").append(rewards[i][1]);
			}
			final int count = equipMap.get(eId);
			for (int i = 0; i < count; i++) {
				NoticeManager.getDefault().notice(player,
						AnnouType.SYSTEM_EQUIP_RECOVERY, player.getName(),
						template.getName(), buff.toString());
			}
		}
		StringBuilder equipSb = new StringBuilder();
		StringBuilder rewardSb = new StringBuilder();
		// Builds the same ';'-joined "id|count" audit strings as the warehouse log, one for items
		// and one for rewards.
		for (int eId : equipMap.keys()) {
			equipSb.append(";" + eId + "|" + equipMap.get(eId));
		}
		for (int r : rewardMap.keys()) {
			rewardSb.append(";" + r + "|" + rewardMap.get(r));
		}
		if (equipSb.length() > 0) {
			equipSb.deleteCharAt(0);
		}
		if (rewardSb.length() > 0) {
			rewardSb.deleteCharAt(0);
		}
		log.infoPlayer("lev[{}]recover[{}]reward[{}]", "recover", player,
				player.getLevel(), equipSb.toString(), rewardSb.toString());
		return isSuccess;
	}

	/**
	 * Builds the same list as showGoodsList and returns it, without the NPC check and without
	 * sending it.
	 */
	public List<SubData> showGoods() {
		final List<SubData> goodsList = new ArrayList<SubData>();
		final TIntObjectHashMap<NpcshopTemplate> npcShopList = (TIntObjectHashMap<NpcshopTemplate>) DataService.instance
				.getTemplateAll(NpcshopTemplate.class);
		npcShopList.forEachValue(new TObjectProcedure<NpcshopTemplate>() {
			@Override
			public boolean execute(NpcshopTemplate sl) {
				int goodsId = sl.getGoodsId();
				SubData goodsPrice = GoodsUtil.getGoodsInfoByIdSubData(goodsId);
				goodsList.add(goodsPrice);
				return true;
			}
		});
		return goodsList;
	}

	public void saleItems(CqPacket packet, ClientSession session, RewardType type) {
		int itemId = packet.getInt("itemId");
		int num = packet.getInt("num");
		int instanceId = packet.getInt("instanceId");
		CqPacket resp = new CqPacket(packet.getCCode());
		Player player = (Player) session.getClient();

		StditemsTemplate itemTemplate = (StditemsTemplate) DataService.instance
				.getTemplate(StditemsTemplate.class, itemId);
		if (itemTemplate == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0033));
			return;
		}

		// Items whose template bind flag is 1 cannot be sold at all.
		if (itemTemplate.getBind() == 1) {
			player.sendError(packet.getCCode(), D._T(D.npc_0034));// (绑定的物品不能出售)
			return;
		}

		if (num <= 0) {
			player.sendError(packet.getCCode(), D._T(D.npc_0035));// 物品不足
			return;
		}

		// The bag must hold a stack of itemId large enough for num copies before any money moves.
		GameItem item = player.getBag().getGameItem(itemId, num);

		if (item == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0035));// 物品不足
			return;
		}

		final PlayerTransaction tx = player.newTransaction("saleItem");
		try {
			// The total is the template price times num, for example 150 × 3 = 450. multiplyExact
			// throws ArithmeticException on int overflow, which the catch turns into a rollback
			// and code 605.
			int sumPrice = Math.multiplyExact(itemTemplate.getPrice(), num);
			// The money is credited before the item is removed. Both steps are in tx, so a failed
			// removal also undoes the credit.
			player.getTokenManager().addTokenCurrency(type, sumPrice, tx, false);
			player.getBag().removeGameItem(itemId, instanceId, num, tx, false);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			resp.setCode(605, session);
			player.sendError(packet.getCCode(), D._T(D.npc_0036));
			e.printStackTrace();
		}
		// A response is sent on both success and failure.
		resp.send(session);
	}
	
	/**
	 * The checks run in a fixed order: player, NPC existence, map instance, dialogue distance,
	 * then NPC function type. notify only silences the distance message; every other failure
	 * always sends its error.
	 */
	public boolean npcIsAvailable(CqPacket packet, ClientSession session, NpcType ntype, boolean notify) {
		int npcId = packet.getInt("npcId");
		final Npc npc = (Npc) ObjectAccessor.getGameObjectById(npcId);
		final Player player = (Player) session.getClient();
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return false;
		}
		//NPC ID无效或NPC不存在
		if (npcId == -1 || npc == null) {
			player.sendError(packet.getCCode(), D._T(D.npc_0037));
			return false;
		}
		//判断实例地图是否一致
		if (player.getMap().getInstanceId() != npc.getMap().getInstanceId()) {
			player.sendError(packet.getCCode(), D._T(D.npc_0038));
			return false;
		}
		//检测玩家与NPC的距离[对话距离]
		final Vector2f npcPos = npc.getPosition();
		int disLimit = DataService.settings.getDialoguedistance();
		// The limit is squared so it can be compared with distanceSquared without a square root. A
		// limit of 5 becomes 25, so a player at squared distance 30 is out of range.
		disLimit *= disLimit;
		if (player.getPosition().distanceSquared(npcPos) > disLimit) {
			if (notify) {
				player.sendError(packet.getCCode(), D._T(D.npc_0039));
			}
			return false;
		}
		//判断NPC类型
		if (npc.getTemplate().getFunction() != ntype.getValue()) {
			player.sendError(packet.getCCode(), D._T(D.npc_0040));
			return false;
		}
		return true;
	}
	
}
