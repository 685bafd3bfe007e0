/*
 * Base for equipment effects that plug into both combat hooks and unit apply/remove events. The
 * constructor copies tuning values from an EquipEffectTemplate, and createEquipEffect picks the
 * concrete subclass by reflection from the template's effect type. Every hook here is a no-op, so
 * each subclass overrides only the hooks it needs and reuses the trigger roll, monster filter and
 * cooldown check kept in this class.
 */
package com.xy.item.equipEffect;

import com.xy.data.DataService;
import com.xy.def.EquipEffectType;
import com.xy.template.EquipEffectTemplate;
import com.xy.world.buff.BuffUtil;
import com.xy.world.buff.UnitEffect;
import com.xy.world.combat.CombatContext;
import com.xy.world.combat.CombatEffect;
import com.xy.world.obj.CombatUnit;

import java.lang.reflect.Constructor;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import jif.util.RandomUtil;
import jif.util.Time;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EquipEffect implements CombatEffect, UnitEffect {

	/**
	 * One Random shared by all effect instances for trigger rolls.
	 */
	static Random rnd = new Random();
	EquipEffectType effectType;// 装备效果类型
	int cd; // CD
	int damageratio; // 伤害比例
	int defenseratio; // 抵御比例
	int effectprob;// 效果几率
	int[] equipeffmon;// 抵御的怪物id
	int buffId;// buffTemplate id
	/**
	 * Compared with Time.currTime by isCDing; stays 0 until a subclass sets it after a use.
	 */
	int endTime;// cd结束时间

	public EquipEffect(EquipEffectTemplate t) {
		this.cd = t.getEquipCD();
		this.damageratio = t.getDamageratio();
		this.defenseratio = t.getDefenseratio();
		this.effectprob = t.getEffectprob();
		this.equipeffmon = t.getEquipeffmon();
		this.buffId = t.getEquipbuff();
	}

	public EquipEffectType getEffectType() {
		return effectType;
	}

	/**
	 * 是否抵御的怪物
	 */
	public boolean isEffectMonster(int monsterId) {
		// With no monster list every monster qualifies; otherwise only ids in the list match.
		if (equipeffmon == null)
			return true;

		if (equipeffmon != null)
			for (int i = 0; i < equipeffmon.length; i++)
				if (equipeffmon[i] == monsterId) {
					return true;
				}
		return false;
	}

	public boolean isCDing() {
		return (Time.currTime < endTime);
	}

	@Override
	public void effect(CombatUnit unit) {
	}

	@Override
	public void unEffect(CombatUnit unit) {
	}

	/**
	 * 是否触发作用
	 */
	protected boolean isTrigger() {
		// A negative chance means the effect always fires; otherwise effectprob is rolled against
		// a base of 10000, the same scale the ratio fields use.
		if (effectprob < 0)
			return true;
		return RandomUtil.hit(rnd, effectprob, 10000);
	}

	/** 日志 */
	protected static final Logger log = LoggerFactory
			.getLogger(BuffUtil.class);
	/** 编号 */
	private static AtomicInteger instanceIDGen = new AtomicInteger(1);

	/**
	 * Ids start at 1 and are shared across all effects; getAndIncrement keeps them distinct across
	 * threads.
	 */
	public static int getNextID() {
		return instanceIDGen.getAndIncrement();
	}

	@Override
	public void preHit(CombatContext context, boolean isActive) {
	}

	@Override
	public void postHit(CombatContext context, boolean isActive) {
	}

	@Override
	public void preDamage(CombatContext context, boolean isActive) {
	}

	@Override
	public void postDamage(CombatContext context, boolean isActive) {
	}

	@Override
	public boolean finished(CombatContext context, boolean isActive) {
		return true;
	}

	@Override
	public boolean calculateDamage() {
		return false;
	}

	/**
	 * 创建装备效果
	 */
	public static EquipEffect createEquipEffect(int equipId) {
		try {
			EquipEffectTemplate bt = (EquipEffectTemplate) DataService.instance
					.getTemplate(EquipEffectTemplate.class, equipId);
			// No template, or an effect type of 0, means the equipment has no effect, and null is
			// returned.
			if (bt == null)
				return null;
			if (bt.getEquipeffecttype() == 0)
				return null;
			EquipEffectType effectType = EquipEffectType.getType(bt
					.getEquipeffecttype());
			// 添加类包名前缀
			String className = "com.xy.item.equipEffect.EquipEffect"
					+ effectType.toString();
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(className);
			EquipEffect ret = null;
			try {
				@SuppressWarnings("unchecked")
				Constructor c = cls
						.getConstructor(new Class[] { EquipEffectTemplate.class });
				ret = (EquipEffect) c.newInstance(bt);
				// effectType is set here, not in the constructor, so an effect built any other way
				// has a null type.
				ret.effectType = effectType;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (ret == null)
				return null;
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
