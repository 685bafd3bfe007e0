/*
 * Teaches the skill bound to the item's template. The player's job must appear in the template's
 * profession list and the skill group must not already be known; otherwise use returns false and
 * changes nothing. The skill is fetched from SkillService at level 3 and added to the skill list.
 * The updated list is then sent to the client in packet 3038.
 */
package com.xy.item.itemEffect;

import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.net.CqPacket;
import com.xy.service.SkillService;
import com.xy.template.StditemsTemplate;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;
import com.xy.world.skill.SkillList;

import jif.service.ServiceContainer;

/**
 * 技能书
 *
 */
public class ItemEffectSkill extends ItemEffect{
    int skillId;
    @Override
    public void init(String[] params) {
    }
    @Override
    public boolean use(Player player, GameItem item, int num,PlayerTransaction tx) throws Exception {
      StditemsTemplate template = item.template;
      boolean isjob = false;
      int []profession = template.getProfession();
      // A null profession list leaves isjob false, so the item cannot be used.
      if(profession != null){
    	 for(int i=0;i<profession.length;i++){
    		 if(player.getJob() == profession[i]){
    			 isjob = true;
    		 }
    	 }
      }
      if(!isjob){
    	  return false;
      }
      int groupId = template.getBindSkill();
      SkillList skilllist = player.getSkillList();
      if(skilllist.isHaveSkill(groupId))
      {
    	  return false;
      }
      SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
      int level = 3;
      Skill skill = skillService.getSkill(groupId, level);
      // A group with no level-3 skill throws instead of returning false.
      if(skill == null) throw new IllegalArgumentException("groupId="+groupId+",level="+level);
      ActionSkill aSkill = new ActionSkill(skill);
      player.skillList.addSkill(aSkill);
      CqPacket resp = new CqPacket((short) 3038);
      resp.setData(player.skillList.makeSubData());
      player.send(resp);
      return true;
    }
}
