/*
 * Recycles every copy a player holds of the items listed in the RecoverTemplate chosen by the
 * packet's recoverId, paying per-copy rewards. getReward removes each listed item the bag holds
 * and adds its rewards, multiplied by the copy count, into rewardMap. It grants the non-experience
 * rewards in one transaction and adds experience separately afterwards. It then sends one
 * announcement per recycled item kind and logs both maps. handle only turns the boolean result
 * into one of two fly messages.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.RewardType;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.notice.NoticeManager;
import com.xy.template.RecoverTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntLongHashMap;

import jif.service.ServiceContainer;

/**
 * 装备回收
 */
public class NpcFuncEquipRecover implements NpcFunc {
	private static final LogDecorator log = new LogDecorator(NpcFuncEquipRecover.class);

	@Override
	public boolean handle(Player player, CqPacket packet, Object obj) {
		CqPacket resp = new CqPacket(packet.getCCode());
		// A null player returns false before the packet is read or any message is sent.
		if (player == null) {
			return false;
		}
		int equipType = packet.getInt("recoverId");
		if (getReward(equipType, player)) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0001));
		} else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0081));
		}

		return true;
	}

	/**
	 * Returns true only when the commit succeeded and at least one item kind was removed. An
	 * unknown template, an empty bag and any exception all give false.
	 */
	public boolean getReward(int equipType, Player player) {
		DataService dataService = ServiceContainer.getDefault().get(DataService.class);
		RecoverTemplate recover = (RecoverTemplate) dataService.getTemplate(RecoverTemplate.class, equipType);
		if (recover == null) {
			return false;
		}
		int[] equipId = recover.getItemId();
		int[][] rewards = recover.getPrice();

		PlayerTransaction tx = player.newTransaction("equit_recover");
		int rType = 0;
		int rValue = 0;
		boolean isSuccess = false;
		TIntLongHashMap rewardMap = new TIntLongHashMap();
		TIntIntHashMap equipMap = new TIntIntHashMap();
		try {
			for (int eId : equipId) {
				int eCount = player.getBag().getGameItemCount(eId);
				// Items the player lacks add no rewards and produce no announcement.
				if (eCount <= 0) {
					continue;
				}
				equipMap.put(eId, eCount);
				player.getBag().removeGameItemIngoreInstanceId(eId, eCount, tx, true);

				for (int[] reward : rewards) {
					rType = reward[0];
					// For example, a reward of [type 2, 50] with 3 copies adds 150 to type 2. A
					// second item kind paying the same type adds onto that sum.
					rValue = reward[1] * eCount;
					if (rewardMap.containsKey(rType)) {
						rewardMap.put(rType, rewardMap.get(rType) + rValue);
					} else {
						rewardMap.put(rType, rValue);
					}
				}
			}
			for (int t : rewardMap.keys()) {
				// Experience is left out of the transaction and granted after it through addExp.
				if (t == RewardType.EXP.getValue()) {
					continue;
				} else {
					player.addTokenCurrency(RewardType.getType(t), (int) rewardMap.get(t), tx, true);
				}
			}

			tx.commit();
			// isSuccess is set only after the commit, so an exception leaves it false.
			isSuccess = !equipMap.isEmpty();
		} catch (Exception e) {
			tx.rollback();
			log.error("[buyItemError]" + e);
		}
		// TIntLongHashMap returns its no-entry value, 0 by default, when no experience was
		// accumulated, so addExp is skipped.
		long rewardExp = rewardMap.get(RewardType.EXP.getValue());
		if (rewardExp > 0) {
			player.addExp(rewardExp, tx, true);
		}

		for (int eId : equipMap.keys()) {
			StditemsTemplate template = (StditemsTemplate) DataService.instance.getTemplate(StditemsTemplate.class, eId);
			StringBuffer buff = new StringBuffer();

			// The announcement lists the template's per-copy values, not the multiplied totals.
			// For example, rewards [[1,100],[2,5]] give "name1+100,name2+5". This requires rewards
			// to have at least one entry.
			buff.append(RewardType.getName(rewards[0][0])).append("+").append(rewards[0][1]);
			int len = rewards.length;
			for (int i = 1; i < len; i++) {
				buff.append(",").append(RewardType.getName(rewards[i][0])).append("+").append(rewards[i][1]);
			}

			NoticeManager.getDefault().notice(player, AnnouType.SYSTEM_EQUIP_RECOVERY, player.getName(),
					template.getName(), buff.toString());
		}

		StringBuilder equipSb = new StringBuilder();
		StringBuilder rewardSb = new StringBuilder();
		for (int eId : equipMap.keys()) {
			// Each entry is written as ";id|count", and the leading ";" is deleted afterwards. For
			// example, items 101×2 and 205×1 log as "101|2;205|1", in map iteration order.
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

		log.info("lev[{}]recover[{}]reward[{}]", (short) 3151, player, player.getLevel(),
				equipSb.toString(), rewardSb.toString());

		return isSuccess;
	}
}
