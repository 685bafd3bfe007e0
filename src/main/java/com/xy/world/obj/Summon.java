/*
 * A combat unit created by a skill for an owner, with its stats taken from a monster template and
 * scaled partly by the owner. initProperties fills the calculator's battle attributes, adding a
 * level-based share of the owner's SC maximum to the top attack. Each tick, update runs the AI
 * while the unit is alive. After a death with a source, it waits the template's corpse time and
 * then hands the unit to the map's objectDie. Guild, team and faction come from the owner, and
 * canAttackByCombatMode applies a player owner's combat mode.
 */
package com.xy.world.obj;

import com.xy.data.DataService;
import com.xy.def.CombatMode;
import com.xy.def.GameObjectType;
import com.xy.def.MonsterType;
import com.xy.def.SkillTargetType;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.net.SubData;
import com.xy.template.MonsterattTemplate;
import com.xy.world.ai.AI;
import com.xy.world.ai.SummonAITree;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import jif.util.Time;

public class Summon extends CombatUnit {
	/**
	 * Indexed by level - 1 in initProperties, so level must lie between 1 and pet.length.
	 */
	public static final int[] pet = DataService.settings.pet_extraAC;
	/**
	 * A counter separate from other units' ids; incrementAndGet makes the first summon's
	 * instanceId 2.
	 */
	public static final AtomicInteger ids = new AtomicInteger(1);
	public static final Random RND = new Random();

	public CombatUnit owner;

	public Skill skill;

	public MonsterattTemplate template;

	protected MonsterType monsterType;

	public int id;

	public int startTime;

	private float attDistance;

	protected boolean breaked;

	private AI ai;

	public long dieStartTime = 0;

	public Summon(CombatUnit owner, Skill skill,
			MonsterattTemplate template, int lv) {
		super(GameObjectType.SUMMON);
		this.monsterType = MonsterType.getType(template.getMonsterType());
		this.id = template.getId();
		this.instanceId = ids.incrementAndGet();
		this.owner = owner;
		this.skill = skill;
		this.template = template;
		this.startTime = Time.currTime;
		this.template = template;
		this.level = lv;
		// HP and max HP start from the template; the level passed in does not change them here.
		this.hp = template.getHp(); // 基础属性取怪物模板的hp。
		this.maxHp = hp;
		this.attDistance = template.getAttDistance();

		this.moveSpeed = template.getMoveSpeed();
		this.radius = template.getModelradius();

		// Runs last, so the template, owner, level and speed assigned above are already in place.
		refreshProperties(false);
	}

	/**
	 * The AI is built and initialised only on request; until then, or after clearAI, update skips
	 * the AI.
	 */
	public void setAI() {
		this.ai = new SummonAITree(this);
		ai.init();
	}

	public void clearAI() {
		this.ai = null;
	}

	public void initProperties(PropertyCalculator calc) {
		calc.battleAttr[1] = template.getHp();
		calc.battleAttr[5] = template.getDcMin();
		// 最大攻击按等级配置的百分比增加主人的SC上限
		double s = pet[level - 1];
		calc.battleAttr[6] = (int) (template.getDcMax() + owner
						.getScMax() * s / 100.0);
		calc.battleAttr[7] = template.getAcMin();
		calc.battleAttr[8] = template.getAcMax();
		calc.battleAttr[9] = template.getMcMin();
		calc.battleAttr[10] = template.getMcMax();
		calc.battleAttr[11] = template.getMacMin();
		calc.battleAttr[12] = template.getMacMax();
		calc.battleAttr[13] = template.getScMin();
		calc.battleAttr[14] = template.getScMax();
		calc.battleAttr[15] = template.getHit();
		calc.battleAttr[16] = template.getDex();
		calc.battleAttr[17] = template.getLuck();
		calc.battleAttr[18] = template.getCurse();
		calc.battleAttr[19] = template.getMagicHit();
		calc.battleAttr[20] = template.getMagicDex();
		calc.battleAttr[21] = template.getPoisonDex();
		calc.battleAttr[25] = (int) template.getMoveSpeed();
		calc.battleAttr[1] = template.getHp();

	}

	public void update() {
		if (isAlive() && ai != null){
			ai.update();
		}
		// Cleared every tick, so a mark set by breakCombatAction lasts only until the next update.
		breaked = false;
		// The corpse time is compared in milliseconds. With a corpse time of 3000, the first
		// update more than 3 s after death calls objectDie, and resetting dieStartTime to 0 keeps
		// that call from repeating.
		if(dieStartTime > 0 && System.currentTimeMillis() - dieStartTime > template.getCorpsetime()){
			dieStartTime = 0;
			getMap().objectDie(this);
		}
		super.update();
	}

	@Override
	public boolean setDirection(Vector2f direction) {
		boolean ret = super.setDirection(direction);
		if (ret && !isMoving()) // 没有移动时才单独转向广播
			collectMoveInfo(!isMoving(), false);
		return ret;
	}

	public void onDie(DieInfo dieInfo) {
		// Only deaths with a source reference start the corpse timer and notify the AI; otherwise
		// dieStartTime stays 0 and update never calls objectDie.
		if(dieInfo != null && dieInfo.sourceRef != null){
			dieStartTime = dieInfo.dieMillis;
			setRvoPass(true);
			if(ai != null){
				ai.died(this);
			}
		}
	}

	public void breakCombatAction(boolean active) {
		// The unit is marked only if an attack is in progress and the break was not active;
		// stopAttack runs in both cases.
		if (attack != null && !active) {
			breaked = true;
			// 标记一下，等跳转之后取消本次动作的状态。
		}
		stopAttack();
	}

	public boolean canBeAttack(CombatUnit source, SkillTargetType targetType) {
		if (!super.canBeAttack(source, targetType))
			return false;
		return true;
	}

	public void goMapOrTransfer(Vector2f pos) {
		// Assumes the owner is a Player, since the destination map is taken from it.
		Player player = (Player) owner;
		VMap oldMap = getMap();
		VMap newMap = player.getMap();
		// A different map id means the unit is removed and re-added at pos, and setRvoPass(false)
		// reverses the flag set on death; on the same map the unit is only transferred.
		if (newMap.getId() != oldMap.getId()) {
			oldMap.removeObject(this, false);
			newMap.addObject(this, pos);
			setRvoPass(false);
		} else {
			transfer(pos.x, pos.y);
		}
	}

	public boolean isSameFaction(CombatUnit target) {

		// 与主人是同一派系
		return owner.isSameFaction(target);
	}

	@Override
	public boolean canAttackByCombatMode(CombatUnit target) {
		if (target == null)
			return false;

		// Summons of non-player owners skip every mode rule below.
		if (!(owner instanceof Player)) // 怪物召唤物，不受战斗模式限制。
			return true;
		
		// The owner itself can never be the target.
		if (owner.instanceId == target.instanceId)
			return false;

		CombatMode combatMode = ((Player) owner).getCombatMode();// 取得我攻击目标时的战斗模式。
		switch (combatMode) {
		// PEACE excludes players and any summon owned by a player; everything else is allowed.
		case PEACE:
			if (target instanceof Player)
				return false;
			else if (target instanceof Summon
					&& (((Summon) target).owner instanceof Player))
				return false;
			else
				return true;
		// PK allows players with a PK value above 0 and summons whose player owner has one;
		// non-player targets are always allowed.
		case PK:
			if (target instanceof Player)
				return ((Player) target).getPkValue() > 0;
			else if (target instanceof Summon)
				return ((Summon) target).owner instanceof Player
						&& ((Player) ((Summon) target).owner).getPkValue() > 0;
			else
				return true;
		// This summon's guild id is its owner's. If it is 0, any player may be hit; against a
		// summon, the target's guild id decides the same way.
		case GUILD:
			if (target instanceof Player)
				if (getGuildId() > 0) {
					return (((Player) target).guildId != getGuildId());
				}
				else return true;
			else if (target instanceof Summon)
				if (((Summon) target).getGuildId() > 0) {
					return (((Summon) target).getGuildId() != getGuildId());
				} else
					return true;
			else
				return true;
		case TEAM:
			if (target instanceof Player)
				if (getTeamId() > 0) {
					return ((Player) target).teamId != (getTeamId());
				} else
					return true;
			else if (target instanceof Summon)
				if (((Summon) target).getTeamId() > 0) {
					return (((Summon) target).getTeamId() != getTeamId());
				} else
					return true;
			else
				return true;
		// KILL allows any target; a mode not listed falls through to false.
		case KILL:
			return true; // 不受其他的影响。
		default:
			break;
		}
		return false;
	}

	@Override
	public int getGuildId() {
		// Summons without a player owner report guild 0, which the GUILD and TEAM checks treat as
		// no group.
		if (owner instanceof Player)
			return ((Player) owner).guildId;
		return 0;
	}

	@Override
	public int getTeamId() {
		if (owner instanceof Player)
			return ((Player) owner).teamId;
		return 0;
	}

	public int getId() {
		return template.getId();
	}

	public void setSkill(Skill skill) {
		this.skill = skill;
	}

	public Skill getSkill() {
		return skill;
	}

	public MonsterattTemplate getTemplate() {
		return template;
	}

	public void setTemplate(MonsterattTemplate template) {
		this.template = template;
	}

	public MonsterType getMonsterType() {
		return monsterType;
	}

	public void setMonsterType(MonsterType monsterType) {
		this.monsterType = monsterType;
	}

	public String getName() {
		return template.getName();
	}

	public float getAttDistance() {
		return attDistance;
	}

	public void setAttDistance(int attDistance) {
		this.attDistance = attDistance;
	}

	public SubData serialize() {
		SubData sd = new SubData();
		sd.put("type", getType().getValue());
		sd.put("id", getId());
		sd.put("name", getName());
		sd.put("x", position.x);
		sd.put("z", position.y);
		sd.put("angle", getClientAngle());
		sd.put("ownerId", owner.getInstanceId());
		sd.put("instId", getInstanceId());
		sd.put("maxhp", maxHp);
		sd.put("hp", getHp());
		sd.put("speed", moveSpeed);
		sd.put("alive", alive ? (byte)1 : (byte)0);
		ArrayList<SubData> list = buffs.getSerialize(this);
		if(list != null) sd.put("buffs", list); // buff serialize
		// States are joined with commas in the set's iteration order, so {1, 4} may give "1,4" or
		// "4,1"; an empty set gives "".
		StringBuffer sb = new StringBuffer();
		int[] states = objectStates.getStates().toArray();
		for (int i = 0,length = states.length; i < length; i++) {
			sb.append(states[i]);
			if(i != length - 1) sb.append(",");
		}
		sd.put("states", sb.toString());
		return sd;
	}
}
