/*
 * Sets up a new character's hot bar, bag, hit points, mana, move speed, starting currency and
 * skills from data templates. It can also top up an existing character's bag, equipment and
 * currency. New characters use the PlayerinitTemplate keyed by job, and the re-init methods use
 * the one keyed by job plus 6. Item and equipment changes run inside a PlayerTransaction, which is
 * committed on success; on failure it is rolled back and the exception is rethrown.
 */
package com.xy.world.player;

import com.xy.data.DataService;
import com.xy.def.EquipPlace;
import com.xy.def.ItemType;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.item.bag.Bag;
import com.xy.item.hotbar.HotBar;
import com.xy.service.SkillService;
import com.xy.template.PlayerinitTemplate;
import com.xy.template.RoleAttributeTemplate;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;

import jif.service.ServiceContainer;

public class PlayerInit
{
	/**
	 * 初始化新角色的快捷栏、背包、基础属性、货币和技能
	 * 
	 * @throws Exception
	 */
	public static void init(Player player)
		throws Exception
	{
		player.setHotBar(new HotBar(player)); // Hotbar
		// initBag must run first because it turns job 0 into 1, and initBaseInfo, initToken and
		// initSkill all look up templates by job.
		Bag bag = initBag(player, true);
		player.setBag(bag);
		initBaseInfo(player);
		initToken(player);
		initSkill(player);
	}
	public static void initBaseInfo(Player player){
		// The template id combines job and level; for example, job 2 at level 1 gives 201.
		int id = player.getJob()*100+player.getLevel();
		RoleAttributeTemplate rat = (RoleAttributeTemplate)DataService.instance.getTemplate(RoleAttributeTemplate.class, id);
		int hp = rat.getHp();
		int mp = rat.getMp();
		player.setHp(hp);
		player.setMaxHp(hp);
		player.setMp(mp);
		player.setMaxMp(mp);
		
		player.setMoveSpeed(rat.getMoveSpeed());
	}
	public static Bag initBag(Player player, boolean addDefaultItems) throws Exception
	{

		Bag bag = player.getBag();
		// An existing bag is reused, so default items are added on top of what it already holds.
		if(bag==null){
			// A new bag takes its capacity from the backnumber setting.
			bag = new Bag(player, DataService.settings.getBacknumber(), 0);
		}

		if(player.getJob()==0) player.setJob((byte)1);

		if(addDefaultItems)
		{
		PlayerinitTemplate pit = (PlayerinitTemplate) DataService.instance.getTemplate(PlayerinitTemplate.class, player.getJob());
		int[][] sss = pit.getBoxItem();
		
		PlayerTransaction tx = player.newTransaction("initBag");
		try{
			// Each box row holds an item id and a count, and a single failed add rolls back the
			// whole transaction.
			for (int i = 0; i < sss.length; i++)
			{
				int[] ss = sss[i];
				int itemId = ss[0];
				int count = ss[1];
				GameItem item = ItemUtil.createGameItem(itemId);
				boolean add = bag.addGameItem(item, count,tx,false);
				if(!add)
				{
					throw new Exception("playerinit: addGameItem");
				}
			}
			int[] ss = pit.getBodyItem();
			for (int i = 0; i < ss.length; i++)
			{
				int itemId = ss[i];
				GameItem item = ItemUtil.createGameItem(itemId);
				// Each body item must create a GameEquip; anything else aborts and rolls back the
				// transaction.
				if(item instanceof GameEquip) {
					player.equipmentBody.equ((GameEquip)item);
				}else {
					throw new Exception("playerinit: addequip");
				}
			}
			
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			throw e;
		}
		}else{
			DataService.instance.getTemplate(PlayerinitTemplate.class, player.getJob()+1);
		}

		return bag;
	}
	
	public static Bag reInitBag(Player player) throws Exception
	{

		Bag bag = player.getBag();
		if(bag==null){
			bag = new Bag(player, DataService.settings.getBacknumber(), 0);
		}
		
		// Re-init reads the template keyed by job plus 6, so job 1 uses id 7.
		PlayerinitTemplate pit = (PlayerinitTemplate) DataService.instance.getTemplate(PlayerinitTemplate.class, player.getJob()+6);
		int[][] sss = pit.getBoxItem();
		
		PlayerTransaction tx = player.newTransaction("reInitBag");
		try{
			for (int i = 0; i < sss.length; i++)
			{
				int[] ss = sss[i];
				int itemId = ss[0];
				int count = ss[1];
				GameItem item = ItemUtil.createGameItem(itemId);
				boolean add = bag.addGameItem(item, count,tx,true);
			}
			int[] ss = pit.getBodyItem();
			for (int i = 0; i < ss.length; i++)
			{
				int itemId = ss[i];
				GameItem item = ItemUtil.createGameItem(itemId);
				if(item instanceof GameEquip) {
					ItemType it = ItemType.getType(item.template.getStdMode());
					EquipPlace place = it.getEquipPlace();
					GameEquip oldEquip = player.equipmentBody.getEquipment(place.getValue());
					
					// For the two-slot kinds, getEquipIndex picks a side: 1 keeps the left slot, 2
					// switches to the right, and any other value keeps the left.
					if(place == EquipPlace.CALL_LEFT)
					{
						int index = player.equipmentBody.getEquipIndex(0);
						if (index == 1)
						{
							place = EquipPlace.CALL_LEFT;
							oldEquip = player.equipmentBody.getEquipment(place.getValue());
						}
						else if (index == 2)
						{
							place = EquipPlace.CALL_RIGHT;
							oldEquip = player.equipmentBody.getEquipment(place.getValue());
						}
					}
					else if(place == EquipPlace.RING_LEFT)
					{
						int index = player.equipmentBody.getEquipIndex(1);
						if (index == 1)
						{
							place = EquipPlace.RING_LEFT;
							oldEquip = player.equipmentBody.getEquipment(place.getValue());
						}
						else if (index == 2)
						{
							place = EquipPlace.RING_RIGHT;
							oldEquip = player.equipmentBody.getEquipment(place.getValue());
						}
					}
					
					// 先卸下旧装备放回背包
					if(oldEquip != null){
						player.equipmentBody.unEqu(place);
						player.getBag().addGameItem(oldEquip, 1, tx, true);
					}
					player.equipmentBody.equ((GameEquip)item);

				}else {
					throw new Exception("playerinit: addequip");
				}
				
			}
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			throw e;
		}

		return bag;
	}

	public static void initToken(Player player)
	{
		PlayerinitTemplate pit = (PlayerinitTemplate) DataService.instance.getTemplate(PlayerinitTemplate.class, player.getJob());
		int[] ss = pit.getTakeGold();
		// The first entry of the takeGold pair is the reward type code and the second is the
		// amount.
		RewardType type = RewardType.getType((byte) ss[0]);
		// Sets the balance outright, unlike reInitToken, which adds to the existing amount.
		player.setTokenCurrency(type, ss[1]);
	}
	
	public static void reInitToken(Player player)
	{
		PlayerinitTemplate pit = (PlayerinitTemplate) DataService.instance.getTemplate(PlayerinitTemplate.class, player.getJob()+6);
		int[] ss = pit.getTakeGold();
		RewardType type = RewardType.getType((byte) ss[0]);
		
		PlayerTransaction tx = player.newTransaction("reInitToken");
		try {
			// Adds to the existing balance. On failure the transaction is rolled back and the
			// exception is rethrown as an unchecked exception.
			player.addTokenCurrency(type,ss[1],tx,true);

			tx.commit();
		}catch(Exception e) {
			e.printStackTrace();
			tx.rollback();
			throw new RuntimeException(e);
		}
	}

	public static void initSkill(Player player)
	{
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
		PlayerinitTemplate pit = (PlayerinitTemplate) DataService.instance.getTemplate(PlayerinitTemplate.class, player.getJob());
		int[][] ss = pit.getTakeMagic();
		for (int i = 0; i < ss.length; i++)
		{
			// Each takeMagic row holds a skill group id and a level. A combination SkillService
			// does not know aborts with IllegalArgumentException and leaves the skills added so
			// far in place.
			int groupId = ss[i][0];
			int level = ss[i][1];
			Skill skill = skillService.getSkill(groupId, level);
			if (skill == null)
			{
				throw new IllegalArgumentException("groupId=" + groupId + ",level=" + level);
			}
			ActionSkill aSkill = new ActionSkill(skill);
			player.skillList.addSkill(aSkill);
		}
		// Applied once all skills are added, with the fixed positions 0 to 4 and a second argument
		// of 0.
		player.skillList.setSkillPlace(new int[] { 0, 1, 2, 3, 4 }, 0);
	}

}
