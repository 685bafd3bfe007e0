/*
 * Builds one Skill per MagicTemplate at startup and indexes them by skill id. An id packs group
 * and level as groupId * 100 + level.
 */
package com.xy.service;

import com.xy.data.DataService;
import com.xy.id.BaseValueIntIdGenerator;
import com.xy.id.IntIdGenerator;
import com.xy.template.MagicTemplate;
import com.xy.world.skill.Skill;
import com.xy.world.skill.SkillEx;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.lang.reflect.Constructor;

import jif.service.Service;
import jif.service.ServiceContainer;

import org.apache.log4j.Logger;

/**
 * 技能系统管理类
 */
public class SkillService implements Service{

	protected static final Logger log = Logger.getLogger(SkillService.class);
	
	/** 技能信息集合 */
	protected TIntObjectHashMap<Skill> skills = new TIntObjectHashMap<Skill>();
	
	/**
	 * Created at startup as an id generator starting from 0; this class never reads it.
	 */
	protected IntIdGenerator instanceId_buff = null;

	@Override
	public void startup() throws Exception {
		instanceId_buff = new BaseValueIntIdGenerator(0);
		initSkills();
	}

	@Override
	public void shutdown() {
		
	}
	
	/** 加载技能 */
	public void initSkills() {
		DataService dataService = ServiceContainer.getDefault().get(DataService.class);

		ClassLoader  classLoader=this.getClass().getClassLoader();
		TIntObjectHashMap<MagicTemplate> mts = ( TIntObjectHashMap<MagicTemplate>)dataService.getTemplateAll(MagicTemplate.class);

		for (MagicTemplate mt : mts.valueCollection()) {
			try {
				Skill skill=null;
				try {
					// Each template first tries a dedicated class named Skill_ plus its magic id
					// and builds it with its MagicTemplate constructor. Without such a class it
					// falls back to the generic SkillEx. Any other failure aborts startup as an
					// IllegalArgumentException.
					String className="com.xy.world.skill.impl.Skill_"+mt.getMagID();
					Class<Skill> skillClass=(Class<Skill>) classLoader.loadClass(className);	
					Constructor c=skillClass.getConstructor( MagicTemplate.class);
					skill=(Skill)c.newInstance(mt);
				}catch (ClassNotFoundException e){
					skill=new SkillEx(mt);
				}
			
				skills.put(skill.getId(), skill);
			} catch (Exception e) {	
				e.printStackTrace();
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	// 获得技能
	public Skill getSkill(int skillId) {
		return skills.get(skillId);
	}
	
	// 获得技能
	public Skill getSkillByGroupId(int groupId) {
		// Level 1 of the group; for example group 12 gives id 1201.
		int id = groupId * 100 + 1;
		return skills.get(id);
	}
	
	// 获得技能
	public Skill getSkill(int groupId, int level) {
		// Group 12 at level 3 gives 1203; levels of 100 or more would run into the next group's
		// ids.
		int id = groupId * 100 + level;
		return skills.get(id);
	}
}
