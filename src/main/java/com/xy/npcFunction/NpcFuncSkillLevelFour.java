/*
 * Raises a player's skill to its fourth stage at an NPC, driven by the MagicLevelfourTemplate
 * named by the packet's fourId. That template gives the required player level, the required and
 * target skill levels, the currency cost and the new skill's magic id. Checks run in a fixed
 * order: template, player level, owned skill level, not already evolved, enough currency. Each
 * failure sends a fly message and returns false before anything is spent. The new skill is
 * installed and the response filled only after the currency is taken in a committed transaction.
 */
package com.xy.npcFunction;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.service.SkillService;
import com.xy.template.MagicLevelfourTemplate;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;

import java.text.MessageFormat;

import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;

/**
 * 
 * <p>
 * 技能四阶
 */
public class NpcFuncSkillLevelFour implements NpcFunc {
    private static final LogDecorator log = new LogDecorator(NpcFuncSkillLevelFour.class);

    @Override
    public boolean handle(final Player player, CqPacket packet, Object obj) {
        int fourId = packet.getInt("fourId");
        MagicLevelfourTemplate mlt = (MagicLevelfourTemplate) DataService.instance.getTemplate(MagicLevelfourTemplate.class, fourId);
        if (mlt == null) {
            log.error("[npcFunc_skillLevelFour]case[MagicLevelfourTemplate is null]");
            return false;
        }

        // level limit
        if (player.getLevel() < mlt.getPlayerLevel()) {
            player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0006));
            return false;
        }

        SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
        Skill newSkill = skillService.getSkill(mlt.getMagicId());
        if (newSkill == null) {
            // A template naming a magic id that SkillService does not know aborts the request with
            // an exception rather than a message to the player.
            throw new IllegalArgumentException("groupId=" + mlt.getMagicId() + ",level=" + mlt.getStrLevel());
        }
        // The owned skill is found through the new skill's group. Its level must be at least
        // needLevel and below strLevel. For example, with needLevel 3 and strLevel 4, level 2
        // fails, level 3 passes, and level 4 counts as already evolved.
        ActionSkill skill = player.getSkillByGroupId(newSkill.getGroupId());
        if (skill == null || skill.getLevel() < mlt.getNeedLevel()) {
            player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0078));
            return false;
        }

        // 是否已经进化过了
        if (skill.getLevel() >= mlt.getStrLevel()) {
            player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0079));
            return false;
        }

        // check stuff
        int[] cost = mlt.getCost();
        // cost is read as {token type id, amount}; only its first two entries are used.
        int count = (player.getTokenCurrency(RewardType.getType(cost[0])));
        if (count < cost[1]) {
            player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0004));
            return false;
        }

        // rob stuff
        PlayerTransaction tx = player.newTransaction("npcFuncSkillLevelFour");
        try {
            // The balance was checked above, but decTokenCurrency can still throw
            // NoEnoughValueException. In that case the transaction is rolled back and no skill
            // change is made.
            player.decTokenCurrency(RewardType.getType(cost[0]), cost[1], tx, true);
            tx.commit();
        } catch (NoEnoughValueException e) {
            e.printStackTrace();
            tx.rollback();
            player.sendFlyMsg(packet.getCCode(), D._T(D.npc_0004));
            return false;
        }

        // 修改技能ID
        ActionSkill aSkill = new ActionSkill(newSkill);
        // skillUp receives a fresh ActionSkill built from the new skill, so skill still holds the
        // old id for the response below.
        player.skillList.skillUp(aSkill);

        // response
        CqPacket resp = (CqPacket) obj;
        resp.setCCode((short) 3088);
        resp.put("oldSkiId", skill.getId());
        resp.put("curSkiId", aSkill.getId());
        player.sendFlyMsg((packet.getCCode()), (MessageFormat.format(D._T(D.npc_0080), mlt.getName(), mlt.getStrLevel())));
        log.info("accId[{}]redToken[{}][{}]skillId[{}]", "npcFuncSkillLevelFour", player, player.getAccountId(),
                cost[0], cost[1], skill.getId());
        return true;
    }

}
