/*
 * Resolves one use of a skill by a source unit against a target. Fixed hooks run on the skill's
 * effect and on both units' buffs before the hit roll, after a hit, and before and after damage.
 * The resulting damage or heal is then applied to the target's HP. The public fields are the
 * shared working state these hooks read and change between stages, so a hook can change
 * attackResult or damage before the next stage reads it. Static helpers apply a plain HP loss, HP
 * gain or MP gain outside this flow.
 */
package com.xy.world.combat;

import com.xy.def.PkNameType;
import com.xy.net.CqPacket;
import com.xy.world.obj.CombatUnit;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jif.util.RandomUtil;

import org.apache.log4j.Logger;

public class CombatContext {
	
	private static final Logger log = Logger.getLogger(CombatContext.class);
	
	
	public static final int ATTACKRESULT_HIT = 0;

	public static final int ATTACKRESULT_MISS = 1;

	public static final int ATTACKRESULT_IMMUNE = 2;

	public static final int ATTACKRESULT_CRIT = 3;

	public static final int DAMAGE_DC = 1;

	public static final int DAMAGE_MC = 2;

	public static final int DAMAGE_SC = 3;
	
	public static final int DAMAGE_HEAL = 4;

	public static final int DEF_AC = 1;

	public static final int DEF_MAC = 2;

	/**
	 * One generator shared by every context and every roll in this class.
	 */
	private static final Random RND = new Random();

	public CombatUnit source;

	public CombatUnit target;

	public Skill skill;

	// 攻击判定
	public int attackResult;

	// 是否暴击
	public boolean critical;

	// 伤害类型
	public int damageType;

	// 伤害值
	public int damage;

	// 命中率
	public int hitRate;

	// dodge
	public int dodge;

	// 物理攻击力
	public int phyAttPower;

	public float phyAttPowerRate;

	// 魔法攻击力
	public int magAttPower;

	public float magAttPowerRate;

	// DC
	public int realPower;

	public float realPowerRate;

	// 物理防御
	public int phyArmor;

	public float phyArmorRate;

	// 魔法防御
	public int magArmor;

	public float magArmorRate;

	// AC
	public int realArmor;

	public float realArmorRate;

	public Map<String, Float> skillParams = new HashMap<String, Float>();

	public List<Skill> activeSkills = new ArrayList<Skill>();

	public List<Skill> passiveSkills = new ArrayList<Skill>();

	public CombatContext(CombatUnit source, CombatUnit target, Skill skill) {
		this.source = source;
		this.target = target;
		this.skill = skill;
	}

	/**
	 * Stages run in a fixed order, and hited() is checked again after the hook stages because a
	 * hook may change attackResult. Returns true only when the skill effect's finished() returns
	 * true after a hit, or when a no-damage skill hits. On a miss, a packet carrying both instance
	 * ids is broadcast from the target instead.
	 */
	public boolean calculateAttack() {
		CombatEffect skillEff = skill.getActEffect();

		// 击中前效果
		skillEff.preHit(this, true); // 技能
		
		source.getBuffs().preHit(this, true); // 攻击BUFF
		target.getBuffs().preHit(this, false); // 防御BUFF

		// 命中结算
		calculateHit();

		// 命中后效果
		if (hited()) {
			skillEff.postHit(this, true); // 技能
			source.getBuffs().postHit(this, true); // 攻击BUFF
			target.getBuffs().postHit(this, false); // 防御BUFF

			// A no-damage skill stops here after the hit reaction, so its damage hooks and its
			// finished() call never run.
			if (skill.isNoDamage()) { // 纯范围、纯辅助类技能
				target.attacked(this, this.skill, skill.getHitAnimation());
				return true;
			}

			// 攻击结算
			if (hited()) {
				// 伤害前效果
				skillEff.preDamage(this, true); // 技能
				source.getBuffs().preDamage(this, true); // 攻击BUFF
				target.getBuffs().preDamage(this, false); // 防御BUFF

				// 伤害结算
				if (!skillEff.calculateDamage()) {
					calculateDamage();
				}

				// 伤害后效果
				skillEff.postDamage(this, true); // 技能
				source.getBuffs().postDamage(this, true); // 攻击BUFF
				target.getBuffs().postDamage(this, false); // 防御BUFF
				// The HP change applies only to a living target. A heal adds HP, while any other
				// type subtracts HP and plays the hit reaction. The death check runs even when
				// damage is 0, so a target already at 0 HP dies here.
				if (target.isAlive()) {
					if(damageType == CombatContext.DAMAGE_HEAL){
						if (damage > 0) {
							target.addHp(damage, true);
						}
					}else{
						// 扣除血量
						if (damage > 0) {
							target.decHp(damage, false);
							target.attacked(this, skill, skill.getHitAnimation());
							
							// A player who damages another player whose name is neither gray nor
							// red gets a gray name.
							if (source instanceof Player 
									&& target instanceof Player) {
								if (((Player) target).getPkNameType() != PkNameType.GRAY
										&& ((Player) target).getPkNameType() != PkNameType.RED) {
									((Player) source).setGrayName();
								}
							}
							
						}
						if (target.getHp() <= 0) {
							target.die(source);
						}
					}
				}
			}
		}

		// 结束效果
		if (hited()) {
			if (skillEff.finished(this, true)) {
				return true;
			}
		} else {
			CqPacket resp = new CqPacket((short) 3138);
			resp.put("source", source.getInstanceId());
			resp.put("target", target.getInstanceId());
			target.broadcast(resp, true);
		}
		return false;
	}

	/**
	 * No-damage skills are always marked as a crit so that hited() passes. Otherwise hit rate is
	 * attacker hit minus defender dodge plus 100, floored at 50 and rolled against 100. For
	 * example, hit 10 against dex 30 gives 80, and hit 5 against dex 70 gives -65 + 100 = 35,
	 * which is raised to 50.
	 */
	public void calculateHit() {
		if (skill.isNoDamage()) { // 纯范围、纯辅助类技能
			attackResult = CombatContext.ATTACKRESULT_CRIT;
			return;
		}
		int atkType = skill.getAtkType();
		if(atkType == CombatContext.DAMAGE_MC){ // 技能的攻击方式 如果是魔法系的
			hitRate = source.getMagicHit() - target.getMagicDex();
		}else{
			hitRate = source.getHit() - target.getDex();
		}
		hitRate += 100;
		if (hitRate < 50) {
			hitRate = 50;
		}
		if (RandomUtil.hit(RND, hitRate, 100)) {
			attackResult = CombatContext.ATTACKRESULT_HIT;
			calHealCrit();
		} else {
			attackResult = CombatContext.ATTACKRESULT_MISS;
		}
	}

	/**
	 * Rolls the source's crit value against 100. This can only upgrade a hit to a crit and is
	 * never reached on a miss.
	 */
	public void calHealCrit() {
		if (RandomUtil.hit(RND, source.getCrit(), 100)) {
			attackResult = CombatContext.ATTACKRESULT_CRIT;
			critical = true;
		}
	}

	/**
	 * Attack roll times skill rate plus the skill's flat value, minus the defence roll, scaled by
	 * (damageRate - damageAntiRate + 100) / 100. For example, roll 50 at rate 1.2 plus 10 gives
	 * 70. Minus defence 20 leaves 50, and rates of 10 and 0 give 55. An unknown attack or defence
	 * type counts as 0.
	 */
	public void calculateDamage() {
		float damageValue = 0; // 攻击方 技能的伤害值(随机伤害值)
		// DC,MC,SC
		switch (skill.getAtkType()) {
		case DAMAGE_DC: // 物理方式
			damageValue = getRandomDc(source);
			break;
		case DAMAGE_MC: // 魔法 法术方式
			damageValue = getRandomMc(source);
			break;
		case DAMAGE_SC: // 道术方式
			damageValue = getRandomSc(source);
			break;
		default:
			break;
		}
		int defValue = 0; // 防守方被攻击后的防御值
		// AC,MAC
		switch (skill.getDefType()) {
		case DEF_AC:
			defValue = getRandomAc(target);
			break;
		case DEF_MAC:
			defValue = getRandomMac(target);
			break;
		default:
			break;
		}
		// 这里设计为 伤害技能的基础值 x 攻击方 技能的伤害值(随机伤害值) + 伤害技能的升级值
		damageValue = damageValue * skill.getRate() + skill.getDamageValue();
		float _damage = 0;
		if (damageValue > defValue) { // 有伤害值才计算
			_damage = damageValue - defValue;
			_damage *= (source.getDamageRate() - target.getDamageAntiRate() + 100) / 100f;
		}
		// When the scaled result is not positive, damage is not assigned and keeps its earlier
		// value.
		if (_damage > 0) {
			damage = (int) _damage;
		}
		// The compound multiply truncates back to int, so 55 becomes 82. The final floor
		// guarantees at least 1 damage.
		if (attackResult == ATTACKRESULT_CRIT) {
			damage *= 1.5f;
		}

		if (damage <= 0)
			damage = 1;
	}

	public boolean hited() {
		return attackResult == ATTACKRESULT_HIT
				|| attackResult == ATTACKRESULT_CRIT;
	}

	/**
	 * Lowers HP on a living target. Death is credited only when a source is given, so a null
	 * source leaves the target at 0 HP without dying.
	 */
	public static void addDot(CombatUnit source, CombatUnit target, int value) {
		if (target != null && target.isAlive() ) {
			int realThreat = value;
			target.decHp(value, true);
			if (target.getHp() <= 0 && source != null) {
				target.die(source);
			}
		}
	}

	/**
	 * Applies only while the target is alive and below max HP, and always asks addHp to sync.
	 */
	public static void addHot(CombatUnit source, CombatUnit target, int value) {
		if (target != null && target.isAlive()
				&& target.getHp() < target.getMaxHp()) {
			target.addHp(value, true);
		}
	}
	
	/**
	 * Same as the three-argument form, but the caller chooses whether addHp syncs.
	 */
	public static void addHot(CombatUnit source, CombatUnit target, int value, boolean isSync) {
		if (target != null && target.isAlive()
				&& target.getHp() < target.getMaxHp()) {
			target.addHp(value, isSync);
		}
	}

	/**
	 * Applies only while the target is alive and below max MP.
	 */
	public static void addMot(CombatUnit source, CombatUnit target, int value) {
		if (target != null && target.isAlive()
				&& target.getMp() < target.getMaxMp()) {
			target.addMp(value, true);
		}
	}

	/**
	 * Luck times 10 / 9 in integer maths is rolled against 10: luck 4 gives 4, luck 9 gives 10.
	 * Otherwise the roll has the min/max midpoint, floored at 1, as its lower bound and is returned
	 * as is.
	 */
	public int getRandomDc(CombatUnit unit) {
		int maxRate = unit.getLuck() * 10 / 9;
		if (RandomUtil.hit(RND, maxRate, 10)) {
			return unit.getDcMax();
		}
		int val = (unit.getDcMax() + unit.getDcMin()) / 2;
		if (val <= 0)
			val = 1;
		// For example, min 4 and max 10 give a midpoint of 7, so the roll spans 7 to 10.
		int value = RandomUtil.getCount(RND, val, unit.getDcMax());
		return value;
	}

	/**
	 * Unlike the DC roll, this adds McMin to the roll and has no floor. With min 4 and max 10, the
	 * result is 4 plus a roll between 7 and 10.
	 */
	public int getRandomMc(CombatUnit unit) {
		int maxRate = unit.getLuck() * 10 / 9;
		if (RandomUtil.hit(RND, maxRate, 10)) {
			return unit.getMcMax();
		}
		int value = RandomUtil
				.getCount(RND, (unit.getMcMax() + unit.getMcMin()) / 2, unit
						.getMcMax());
		return unit.getMcMin() + value;
	}

	/**
	 * Same as the DC roll but without the floor at 1.
	 */
	public int getRandomSc(CombatUnit unit) {
		int maxRate = unit.getLuck() * 10 / 9;
		if (RandomUtil.hit(RND, maxRate, 10)) {
			return unit.getScMax();
		}
		return RandomUtil.getCount(RND, (unit.getScMin() + unit.getScMax()) / 2, unit.getScMax());
	}

	// 物理防御
	public int getRandomAc(CombatUnit unit) {
		// Curse mirrors luck in reverse: a curse roll forces the lowest defence. Curse 9 gives 10
		// of 10 and always returns AcMin. Otherwise the roll spans min to max.
		int maxRate = unit.getCurse() * 10 / 9;
		if (RandomUtil.hit(RND, maxRate, 10)) {
			return unit.getAcMin();
		}

		return RandomUtil.getCount(RND, unit.getAcMin(), unit.getAcMax());
	}

	// 法术防御
	public int getRandomMac(CombatUnit unit) {
		// Same curse rule as AC, using the magic defence range.
		int maxRate = unit.getCurse() * 10 / 9;
		if (RandomUtil.hit(RND, maxRate, 10)) {
			return unit.getMacMin();
		}

		return RandomUtil.getCount(RND, unit.getMacMin(), unit.getMacMax());
	}
}
