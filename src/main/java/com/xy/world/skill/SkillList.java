/*
 * Keeps a player's learned skills in order, five slot numbers and an item id. It converts them to
 * and from a binary blob and builds a key/value record for the client. init and makeBytes use the
 * same layout: an int version, a short skill count with an int group id and a byte level per
 * skill, a short slot count with one byte per slot, then an int item id. Adding or upgrading a
 * passive skill makes the player use it on itself at once, and removing one takes its buff away
 * again.
 */
package com.xy.world.skill;

import com.xy.def.SkillType;
import com.xy.net.SubData;
import com.xy.service.SkillService;
import com.xy.world.player.Player;
import com.xy.world.sync.IStream;
import com.xy.world.sync.ISubData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import jif.io.ByteStream;
import jif.service.ServiceContainer;

public class SkillList implements IStream, ISubData {
	/**
	 * makeBytes writes this value, and init reads it back and ignores it.
	 */
	private static final int version = 0;

	protected ArrayList<ActionSkill> skills = new ArrayList<ActionSkill>();
	/**
	 * Five slot values, all 0 until loaded or set; setSkillPlace, makeBytes and makeSubData all
	 * work on this fixed length.
	 */
	protected int[]                  skillPlaces = new int[5];
	protected int                    itemId;
	protected Player player;
	public long lastUseSkillTime;

	public SkillList(Player player) {
        this.player = player;
	}

	/**
	 * 初始化数据
	 */
	public void init(ByteStream stream, Object owner) {
		// Skips the version int.
		stream.readInt();

		int size = stream.readShort();
		skills.clear();
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
		
		for (int i = 0; i < size; i++) {
			int groupId = stream.readInt();
			int level = stream.readByte();
			// Each skill is rebuilt from the service by group and level and goes through addSkill,
			// so loading reapplies passive skills to the player.
			Skill skill = skillService.getSkill(groupId, level);			
			ActionSkill aSkill = new ActionSkill(skill);
			addSkill(aSkill);
		}

		size = stream.readShort();
		for (int i = 0; i < size; i++) {
			byte index = stream.readByte();
			skillPlaces[i] = index;
		}

		itemId = stream.readInt();
	}

	/**
	 * 序列化，生成在数据库中的数据
	 */
	public byte[] makeBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			// 版本号
			dos.writeInt(version);

			dos.writeShort(skills.size());
			for (int i = 0; i < skills.size(); i++) {
				ActionSkill skill = skills.get(i);
				dos.writeInt(skill.getGroupId());
				dos.writeByte(skill.getLevel());
			}

			dos.writeShort(skillPlaces.length);
			for (int i = 0; i < skillPlaces.length; i++) {
				dos.writeByte(skillPlaces[i]);
			}
			
			dos.writeInt(itemId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	/**
	 * Matches the exact skill id, which includes the level; use getSkillByGroupId to find a skill
	 * at any level. Returns the first match, or null.
	 */
	public ActionSkill getSkill(int skillId) {
		for(int i=0;i<skills.size();i++){
			if(skills.get(i).getId() == skillId){
				return skills.get(i);
			}
		}
		return null;
	}
	
	public ActionSkill getSkillByGroupId(int groupId) {
		for(int i=0;i<skills.size();i++){
			if(skills.get(i).getGroupId() == groupId){
				return skills.get(i);
			}
		}
		return null;
	}

	public void addSkill(ActionSkill skill) {
		skills.add(skill);
		// A passive skill takes effect as soon as it is added, with the player as both user and
		// target.
		if (skill.skill.getType() == SkillType.PASSIVE){
			player.useSkill(skill, player, null);
		}
	}
	
	/**
	 * Puts the new skill in place of the one with the same group id at the same index, so slot
	 * order and client output keep their order.
	 */
	public void skillUp(ActionSkill skill) {
		int i = 0;
		for(int le=skills.size();i<le;i++){
			ActionSkill as=skills.get(i);
			if(as.getGroupId()==skill.getGroupId()){
				break;
			}
		}
		skills.remove(i);
		skills.add(i,skill);
		if (skill.skill.getType() == SkillType.PASSIVE)
			player.useSkill(skill, player, null);
	}

	public void removeSkill(int skillId) {
		for (int i = 0; i < skills.size(); i++) {
			Skill skill = skills.get(i).skill;
			if (skill.getId() == skillId) {
				skills.remove(i);
				// The buff removed is the one whose id is the passive skill's buffEffects, the
				// same one the passive use applies.
				if (skill.getType() == SkillType.PASSIVE) {
					int buffId = skill.getBuffEffects();
					player.removeBuff(buffId);
				}
				break;
			}
		}
	}
	
	public void clearSkills() {
		skills.clear();
	}

	/**
	 * Arrays shorter than five, or null, are ignored and the old item id stays; from a longer
	 * array only the first five entries are copied.
	 */
	public void setSkillPlace(int[] skillPlace,int itemId) {
		if (skillPlace == null)
			return;
		if(skillPlace.length<skillPlaces.length)
			return;
		this.itemId=itemId;
		System.arraycopy(skillPlace, 0, skillPlaces, 0, 5);
	}

	/**
	 * 创建发送给客户端子数据
	 */
	public SubData makeSubData() {
		// Slots {3,1,0,0,0} become "3|1|0|0|0". skillSet lists skill ids, not group ids, joined
		// the same way, and is an empty string when there are no skills.
		SubData sd = new SubData();
		StringBuffer sb = new StringBuffer();
		int size = skillPlaces.length;
		for (int i = 0; i < size; i++) {
			sb.append(skillPlaces[i]);
			if (i < size - 1)
				sb.append("|");
		}
		sd.put("skillPlace", sb.toString());
		sb = new StringBuffer();

		size = skills.size();
		for (int i = 0; i < size; i++) {
			sb.append(skills.get(i).getId());
			if (i < size - 1)
				sb.append("|");
		}
		sd.put("skillSet", sb.toString());
		sd.put("itemId", itemId);
		return sd;
	}

	public boolean isHaveSkill(int groupId) {
		for(int i=0;i<skills.size();i++){
			if(skills.get(i).getGroupId() == groupId){
				return true;
			}
		}
		return false;
	}

}
