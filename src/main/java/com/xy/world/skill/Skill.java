/*
 * Declares a skill template. It covers identity, level needs, shape and range, damage and defence
 * types, MP cost, buff settings, cooldown and client data. It also declares hooks that take a
 * CombatUnit owner to initialise, update, reset and trigger the skill and to create summons or
 * bullets. ActionSkill reads id, group, level, action delay, name, type, description, move flag,
 * CD time and angle through this interface.
 */
package com.xy.world.skill;

import com.xy.def.SkillShapeType;
import com.xy.def.SkillTargetType;
import com.xy.def.SkillType;
import com.xy.math.Vector3f;
import com.xy.world.buff.Buff;
import com.xy.world.combat.Attack;
import com.xy.world.combat.CombatEffect;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Component;
import com.xy.world.obj.Summon;
import com.xy.world.player.Player;

import jif.net.Packet;

/**
 * 
 * 技能模板
 * 
 */
public interface Skill {

	int getId();

	int getGroupId();

	/**
	 * ActionSkill writes this with writeUTF, which throws NullPointerException on null, so
	 * implementations must return a string.
	 */
	String getName();

	int getLevel();

	int getProfession();

	/**
	 * ActionSkill.toClientBytes sends only name, type and description when this is
	 * SkillType.PASSIVE.
	 */
	SkillType getType();

	SkillShapeType getAttShape();

	int getNeedLevel();

	String getDesc();

	/**
	 * ActionSkill widens this int to a float when sending it to the client.
	 */
	int getAngle();

	int getRadius();

	int getEffectNum();

	float getEffectScale();

	float getAttDistance();

	float getChaseDistance();

	int[] getDamageType();

	int[] getDamageProp();

	// / 攻击方式
	int getAtkType();

	// / 防御类型
	int getDefType();

	int getDamageValue();

	float getRate();

	int getMpCost();

	int getBuffEffects();

	int getBuffOrHurt();

	int getSpeicalProp();

	int getBuffProb();

	void selfBuff(CombatUnit owner);

	Buff newBuff();

	CombatEffect getActEffect();

	// / CD持续时间
	int getCDTime();

	// / 子弹等物品的id
	String getEffectObject();

	// / 是否不产生伤害
	boolean isNoDamage();

	// / 碰撞到目标播放的动画
	String getHitAnimation();

	// / 结束标记
	boolean isEnd();

	// / 释放者能否在技能释放过程中动;有的技能只能静止释放;
	boolean isCanMove();

	/**
	 * 是否在攻击时刻放技能
	 * 
	 * @return 是返回true，否返回false
	 */
	boolean isRightAwayUse();

	/** 技能状态是否结束 */
	boolean isTriggerEnd();

	/** 创建技能的召唤物 */
	Summon createSummon(CombatUnit owner);

	Component createBullet(CombatUnit owner, CombatUnit target, int index);

	// / 技能效果生效触发
	void triggerEffect(CombatUnit owner, Vector3f target);

	/* 技能初始化 */
	void initSkill(CombatUnit owner, Attack attack);

	/* 技能重置 */
	void resetSkill(Attack attack, CombatUnit owner, int index);

	// / 技能更新
	void skillBeforeUpdate(CombatUnit owner, float elapsed, int currentTime, int command);

	/**
	 * ActionSkill.toClientBytes builds its own byte layout and does not call this method.
	 */
	byte[] toClientBytes(Player player);

	void addSkillInfo(Packet info);

	/**
	 * ActionSkill.getDelayTime returns this value unchanged.
	 */
	int getActionDelay();

	boolean isAttackSkill();

	SkillTargetType getEffectTarget();

	public float getCollideDis();

	float[] getShapeParameter();

	int getbasicPoin();

}
