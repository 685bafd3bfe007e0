/*
 * Base class for units that fight, holding their combat stats, current attack, buffs, status
 * flags, threat list and summons. Each tick, update() advances buffs, then the current Attack,
 * then the threat list, and drops the attack target once the unit is out of combat.
 * refreshProperties() rebuilds every stat from the subclass's initProperties() plus buff changes
 * and pushes changed values to clients through sync entries. Skill use goes through useSkill() or
 * useBallisicSkill(), which check the target, start or extend the combat window, and broadcast the
 * cast; attacked() is the receiving end, which broadcasts the damage and records the attacker as a
 * threat.
 */
package com.xy.world.obj;

import com.xy.cq.CqServer;
import com.xy.def.AttackStateType;
import com.xy.def.EquipPlace;
import com.xy.def.GameObjectType;
import com.xy.def.SkillTargetType;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.math.Vector3f;
import com.xy.net.CqPacket;
import com.xy.notice.NoticeManager;
import com.xy.world.ai.AI;
import com.xy.world.buff.Buff;
import com.xy.world.buff.BuffUtil;
import com.xy.world.buff.Buffs;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.combat.Attack;
import com.xy.world.combat.CombatContext;
import com.xy.world.combat.CombatEffect;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;
import com.xy.world.skill.SkillUtils;
import com.xy.world.sync.FloatSync;
import com.xy.world.sync.IntSync;

import java.util.ArrayList;

import jif.util.Time;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CombatUnit extends BaseUnit {
	private static final Logger log = LoggerFactory.getLogger(CombatUnit.class);
	/**
	 * Base combat stats, each written from a fixed battleAttr index in refreshProperties and read
	 * back by the same number in getAttr (dcMin is 5 through crit at 26).
	 */
	protected int dcMin;
	protected int dcMax;
	protected int acMin;
	protected int acMax;
	protected int mcMin;
	protected int mcMax;
	protected int macMin;
	protected int macMax;
	protected int scMin;
	protected int scMax;
	protected int hit;
	protected int dex;
	protected int luck;
	protected int curse;
	protected int magicHit;
	protected int magicDex;
	protected int poisonDex;
	protected int hpRecover;
	protected int mpRecover;
	protected int atkSpeed;
	protected int crit;

	/**
	 * Rate fields hold battleAttr indices 27 to 39; their setters only store the value and never
	 * add a sync entry.
	 */
	protected int hpRate;
	protected int mpRate;
	protected int dcRate;
	protected int acRate;
	protected int mcRate;
	protected int macRate;
	protected int scRate;
	protected int atkSpeedRate;
	protected int moveSpeedRate;
	protected int hpRecoverRate;
	protected int mpRecoverRate;
	protected int damageRate;
	protected int damageAntiRate;

	protected int realDamage;
	protected int realDamageDef;

	protected float height;

	protected Attack attack;
	protected Buffs buffs;

	public ArrayList<Summon> summons = new ArrayList<Summon>();
	/**
	 * Set at construction and reset whenever the attack-state bit is cleared in setAttackState.
	 */
	protected int leaveBattleTime;

	/**
	 * Counts calls to refreshProperties; only incremented here.
	 */
	protected int refreshCount;
	protected int lastSkill;

	public Vector2f targetPosition;

	/**
	 * End of the timed combat window used by isCombating; -1 puts a new unit outside the window
	 * until enterCombat or leftCombat sets it.
	 */
	protected int leftCombatTime = -1;
	public ThreatList threatList;

	public CombatUnit atkTarget;

	protected ObjectStates objectStates;

	/**
	 * Buffs and the threat list are built with this unit as owner, and the radius starts at 1,
	 * which useBallisicSkill subtracts from the target distance.
	 */
	public CombatUnit(GameObjectType type) {
		super(type);
		buffs = new Buffs(this);

		leaveBattleTime = Time.currTime;
		radius = 1;

		objectStates = new ObjectStates();
		threatList = new ThreatList(this);
	}
	//是否在战斗中
	public boolean isCombating() {
		// A unit counts as fighting while it has any threat entry or the combat window has not
		// expired; e.g. leftCombat at time 1000 keeps this true until currTime reaches 6000, even
		// with an empty threat list.
		if (threatList.count <= 0 && Time.currTime >= leftCombatTime) {
			return false;
		}
		return true;
	}
	//进入战斗；
	public void enterCombat() {
		// With the end time at Integer.MAX_VALUE, the unit stays in combat until leftCombat sets a
		// finite end time.
		leftCombatTime = Integer.MAX_VALUE;
	}
    //退出战斗
	public void leftCombat(boolean clearthreatList) {
		// Starts a 5000-unit window after the current time instead of ending combat at once; the
		// threat list is cleared only when asked, so a kept list can still hold the unit in
		// combat.
		leftCombatTime = Time.currTime + 5000;
		if(clearthreatList){
		threatList.clear();
		}
	}

	public boolean canMove() {
		return objectStates.canMove();
	}

	
	/**
	 *   使用技能时的状态验证 
	 * @param skill
	 * @return
	 */
	public boolean canUseSkill(Skill skill) {
		return objectStates.canUseSkill(skill);
	}

	public ObjectStates getObjectStates(){
		return objectStates;
	}
	/**
	 *  计算技能属性
	 * @param levelUp
	 * @return
	 */
	public PropertyCalculator refreshProperties(boolean levelUp) {
		// Rebuilds all stats from scratch: the subclass fills base values first and buffs are
		// applied on top, so the order of these two calls matters. Indices 1 and 3 set max HP and
		// MP; current HP and MP (2 and 4) are left untouched. Each stat setter below compares with
		// the old value, so an unchanged stat sends no sync.
		refreshCount++;
		
		PropertyCalculator calc = new PropertyCalculator(this);
		// Subclasses add their own sources (class, equipment, skills for players) into calc before
		// buffs are applied.
		initProperties(calc);
		buffs.enhance(calc);
		setMaxHp(calc.battleAttr[1]);
		setMaxMp(calc.battleAttr[3]);
		setDcMin(calc.battleAttr[5]);
		setDcMax(calc.battleAttr[6]);
		setAcMin(calc.battleAttr[7]);
		setAcMax(calc.battleAttr[8]);
		setMcMin(calc.battleAttr[9]);
		setMcMax(calc.battleAttr[10]);
		setMacMin(calc.battleAttr[11]);
		setMacMax(calc.battleAttr[12]);
		setScMin(calc.battleAttr[13]);
		setScMax(calc.battleAttr[14]);
		setHit(calc.battleAttr[15]);
		setDex(calc.battleAttr[16]);
		setLuck(calc.battleAttr[17]);
		setCurse(calc.battleAttr[18]);
		setMagicHit(calc.battleAttr[19]);
		setMagicDex(calc.battleAttr[20]);
		setPoisonDex(calc.battleAttr[21]);
		setHpRecover(calc.battleAttr[22]);
		setMpRecover(calc.battleAttr[23]);
		setAtkSpeed(calc.battleAttr[24]);
		setMoveSpeed(calc.battleAttr[25]);
		setCrit(calc.battleAttr[26]);

		setHpRate(calc.battleAttr[27]);
		setMpRate(calc.battleAttr[28]);
		setDcRate(calc.battleAttr[29]);
		setAcRate(calc.battleAttr[30]);
		setMcRate(calc.battleAttr[31]);
		setMacRate(calc.battleAttr[32]);
		setScRate(calc.battleAttr[33]);
		setAtkSpeedRate(calc.battleAttr[34]);
		setMoveSpeedRate(calc.battleAttr[35]);
		setHpRecoverRate(calc.battleAttr[36]);
		setMpRecoverRate(calc.battleAttr[37]);
		setDamageRate(calc.battleAttr[38]);
		setDamageAntiRate(calc.battleAttr[39]);
		
		return calc;
	}


	/**
	 * 1.有攻击力和防御力
	 * 2.人物有属性点
	 * 3.BUFF是技能放和装备穿带
	 * 计算技能属性
	 * 人：职业属性   装备   技能等级   BUFF
	 * 怪：BUFF etc.
	 * time计算攻击速度和移动速度的Buff；
	 */
	public abstract void initProperties(PropertyCalculator calc);

	@Override
	public void onEnterVMap() {
		super.onEnterVMap();
	}

	@Override
	public void onLeaveVMap() {
		super.onLeaveVMap();
	}

	/**
	 * A new attack is refused if the unit's states block the skill. When an attack is already
	 * running, update() is called on it once more; only if it reports completion (true, the same
	 * signal updateAttacks uses) is it stopped and replaced, otherwise the new attack is rejected.
	 */
	public boolean addAttack(Attack attack) {
		if (!canUseSkill(attack.getSkill())) {
			return false;
		}

		if (this.attack != null) {
			if (this.attack.update()) {
				stopAttack();
				this.attack = attack;
				return true;
			} else {
				return false;
			}
		} else {
			this.attack = attack;
			return true;
		}
	}

	@Override
	public void update() {
		// Order per tick: buffs first so expired effects are gone before the attack advances, then
		// the threat list, so the in-combat test below sees this tick's threat count.
		super.update();

		buffs.update(Time.delayTime);
		updateAttacks();

		threatList.update();
		if (!isCombating()) {
			atkTarget = null;
		}

		handleMoveInfo();
		syncInfo();
		syncBuffs();
	}

	protected void updateAttacks() {
		// Attack.update() returning true means the attack has finished; stopAttack then clears the
		// field.
		if (attack != null && attack.update()) {
			stopAttack();
		}
	}


	//技能攻击
	public  CombatUnit attacked(CombatContext context, Skill skill, String beatedEffect) {
		// Broadcasts the hit to nearby clients with attacker, skill, target, damage and a crit
		// flag of 1 or 0, then applies side effects on this unit and returns the attacker.
		CombatUnit source = context.source;

		CqPacket resp = new CqPacket((short) 0xc43);//同步别攻击掉血
         //1.攻击者的ID，用于客户端面相；
         //2.技能ID，客户端动作和效果
         //3. 被攻击者的ID 伤害计算
         //4. 攻击伤害
		 //5.暴击
		
		resp.put("source", source.getInstanceId());
		resp.put("skillId", skill.getId());
		resp.put("target", getInstanceId());
		resp.put("damage", context.damage);
		resp.put("crit",context.critical?1:0);
		broadcast(resp, true);
		
		
		
		// For players, every equipment slot except the weapon has its durability lowered; once any
		// slot reports a change, properties are recomputed so the lower durability is reflected in
		// the stats.
		if(this instanceof Player){
			boolean isrefresh = false;
			
			for(int i=0;i<EquipPlace.values().length;i++){
				if(EquipPlace.values()[i] != EquipPlace.WEAPON
						&& ((Player)this).equipmentBody.decDuravle(EquipPlace.values()[i])){
					isrefresh = true;
				}
				if(isrefresh)((Player) this).refreshProperties( false);
			}
		}
		
		// Buff 10000 is removed on every hit, per the existing note that being hit ends
		// invisibility.
		buffs.removeBuff(10000);  //被攻击去隐身
		if (getHp() <= 0) {
			//死亡机制
		}

		// A summon does not add a threat against its own owner: owner.getId() is compared with the
		// attacker's instanceId. Any other unit adds the attacker to its threat list, which keeps
		// it in combat.
		if(this.getType() == GameObjectType.SUMMON){
			Summon summon = (Summon)this;
			if( summon.owner.getId() != context.source.instanceId){
				threatList.addUnit(context.source.ref());
			}
		}else{
			threatList.addUnit(context.source.ref());
			
		}
		return context.source;
	}
	
	public void setAttackState(boolean value) {
		// Bit 2 of state is the attack flag; the XOR skips the write when the value is unchanged,
		// so leaveBattleTime is stamped only on a real true-to-false change.
		boolean oldValue = (state&2)!=0;
		if (oldValue ^ value) {
			if (value) {
				state |= 2;
			}else {
				state &= ~2;
				leaveBattleTime = Time.currTime;
			}
		}
	}
	
	public boolean isAttackState() {
		return (state&2)!=0;
	}
	
	public boolean checkAttackState(int npcId) {
		// unit is always this and never null, so the result is isAttackState() for every npcId.
		CombatUnit unit = this;
		if(npcId >0){
			if (unit == null) {
				return false;
			}
		}
		return isAttackState();
	}

	public void setShiftState(CombatUnit target, Vector3f position, float time){
		
	}
	public boolean hasAttack() {
		return attack != null;
	}

	public void stopAttack() {
		// For skills that cannot be used while moving, the current position is set again with the
		// third argument true before the attack is dropped; this must happen first because the
		// skill is read from the attack being cleared.
		if (attack != null && attack.getSkill() != null && !attack.getSkill().isCanMove()) {
			setPosition(getX(), getZ(), true);
		}

		attack = null;
	}
    /**
     *广播使用技能
     * @param skillId
     * @param targetInstId
     */
	public void broadcastUseSkill(int skillId, int targetInstId) {
		// The short form sends -1 for both coordinates.
		broadcastUseSkill(skillId, targetInstId, -1, -1);
	}

	public void broadcastAddstate(int targetInstId, int stateid) {

		// Tells nearby clients that the state id was added to the given unit; broadcastRemovestate
		// below is the matching removal with its own packet code.
		CqPacket resp = new CqPacket((short) 0xc49);//同步添加状态
		resp.put("instanceId", targetInstId);
		resp.put("stateId", stateid);
		broadcast(resp, true);
	}

	public void broadcastRemovestate(int targetInstId, int stateid) {

		CqPacket resp = new CqPacket((short) 0xc4a);//同步移除状态
		resp.put("instanceId", targetInstId);
		resp.put("stateId", stateid);
		broadcast(resp, true);
	}
	/**
	 * 广播使用技能
	 * @param skillId 技能的ID
	 * @param targetInstId 目标ID
	 * @param x
	 * @param z
	 */
	
	public void broadcastUseSkill(int skillId, int targetInstId, float x, float z) {
		// Nothing is sent until the server has started; the packet uses one-letter keys for unit
		// id, skill, facing angle, target and the x/z point.
		if (CqServer.started) {
			CqPacket resp = new CqPacket((short) 0xc41);//同步打击
			resp.put("i", getInstanceId());//自己的ID
			resp.put("s", skillId);//技能的ID
			resp.put("a", getClientAngle());//攻击攻角度
			resp.put("t", targetInstId);//被攻击者的ID
			resp.put("x", x);//位置的X坐标
			resp.put("z", z);//为止的Z坐标
			broadcast(resp, false);
		}
	}
	//使用技能攻击
	public boolean useSkill(ActionSkill skillAct, CombatUnit target, Vector2f targetPos) {
		// Cooldown and attack timing are set on the action before the effect check, so a skill
		// with no act effect still enters cooldown while returning false.
		if (skillAct == null) {
			return false;
		}

		Skill skill = skillAct.getSkill();
		skillAct.setCoolTime(skill.getCDTime());
		skillAct.setAttctktime(atkSpeed);

		CombatEffect skillEff = skill.getActEffect();
		if (skillEff == null) {
			return false;
		}

		Attack attack = new Attack(skillAct, this, target, targetPos);
		if (addAttack(attack)) {
			targetPosition = null;
			// Without an explicit target, the nearest unit within the skill's attack distance is
			// picked.
			if (target == null) {
				target = SkillUtils.getNearTarget(this, getPosition(), skill.getAttDistance(), SkillTargetType.NONE);
			}

			// Friendly and self skills are aimed at the caster's own position; other skills aim at
			// the target's position or, with no target, at a point 4 units ahead along the facing
			// direction.
			if (skill.getEffectTarget() == SkillTargetType.FRIEND || skill.getEffectTarget() == SkillTargetType.SELF) {
				attack.setTarget(target, getPosition());
			} else {
				if (target == null) {
					targetPos = moveDirection(getDirection(), 4);
				} else {
					targetPos = target.getPosition().clone();
				}
				attack.setTarget(target, targetPos);
			}

			// Casting renews the 5000-unit combat window but keeps the threat list.
			leftCombat(false);
			// The first target found becomes the unit's attack target; later casts do not replace
			// it.
			if (attack.getSource().atkTarget == null && target != null) {
				attack.getSource().atkTarget = target;
			}

			skill.initSkill(this, attack);
			skill.selfBuff(this);

			broadcastUseSkill(skill.getId(), target == null ? -1 : target.getInstanceId());
			return true;
		}

		return false;
	}

	/**
	 * Ranged variant that returns the created bullet component. It returns null on a missing
	 * action or effect, a missing target, a player target in a safe area, out of range, another
	 * map, an invisible or dead target, a rule-based refusal, and for every non-enemy skill.
	 */
	public Component useBallisicSkill(ActionSkill skillAct, CombatUnit target, int instId) {
		Component ct = null;

		if (skillAct == null) {
			return null;
		}

		Skill skill = skillAct.getSkill();
		skillAct.setCoolTime(skill.getCDTime());

		CombatEffect skillEff = skill.getActEffect();
		if (skillEff == null) {
			return null;
		}

		// Only players record the last skill used.
		if (type == GameObjectType.PLAYER) {
			setLastSkill(skill.getId());
		}

		if (target == null) {
			return null;
		} else {
			if (target.getType() == GameObjectType.PLAYER && target.getMap().isSafeArea(target.getX(), target.getZ())) {
				return null;
			}

			float attDis = skill.getAttDistance();
			// Range is measured edge to edge: centres 10 apart with radii 1 and 1 give 8, so a
			// skill with attack distance 6 fails and a player caster gets an error message with
			// both values.
			float dis = position.distance(target.position) - radius - target.radius;
			if (attDis < dis) {
				if (this instanceof Player) {
					((Player) this).sendError(0, "攻击距离需要达到" + attDis + "米，目前距离" + dis + "米");
				}
				return null;
			}

			if (getMap() != target.getMap()) {
				return null;
			}

			if (!target.isVisible() || !target.isAlive()) {
				return null;
			}

			if (!target.canBeAttack(this, skill.getEffectTarget())) {
				return null;
			}

			// For enemy skills, players renew a timed window and clear their threats while other
			// units stay in combat with no end time; the same rule is applied to the target, and
			// only this branch creates the bullet.
			if (skill.getEffectTarget() == SkillTargetType.ENEMY) {
				if (this instanceof Player) {
					leftCombat(true);
				} else {
					enterCombat();
				}
				if (target instanceof Player) {
					target.leftCombat(true);
				} else {
					target.enterCombat();
				}

				ct = skill.createBullet(this, target, instId);
			} else {
				if (target != null) {
					// Non-enemy skills apply their buff effects straight to the target, and ct
					// stays null.
					target.addBuff(skill.getBuffEffects());
				}
			}

			if (atkTarget == null && target != null) {
				atkTarget = target;
			}

			skill.initSkill(this, attack);
			skill.selfBuff(this);

			broadcastUseSkill(skill.getId(), target == null ? -1 : target.getInstanceId());
			return ct;
		}
	}

	public int getHpPercent() {
		// Float division then truncation toward zero: hp 37 of maxHp 120 gives 30.83, returned as
		// 30.
		return (int)((float)hp / maxHp* 100);
	}

	@Override
	public void die(DieInfo dieInfo) {
		// After the base death handling, the unit loses its threats and status states, all bits of
		// state including the attack flag, its summons and its buffs.
		super.die(dieInfo);

		threatList.clear();
		objectStates.clear();
		state = 0;

		removeSummon();
		buffs.clear();

	}

	public void relive(int hp) {
		// Clears death data and adds sync entry 39 with value 1 before setting HP, then lets buffs
		// drop what should not survive a revive.
		alive = true;
		this.dieInfo = null;
		addSync(new IntSync(39, 1, true, true));
		setHp(hp);

		buffs.reliveClear();
	}

   /**
    *  //是否可攻击目标
    * @param source
    * @return
    */
	public boolean ableTarget(CombatUnit source) {
		// A unit holding state 4 cannot be targeted; unHideState removes that same state.
		if (this.getObjectStates().hasState(4) ) {
			return false;
		}

		return true;
	}


	public boolean hasState(int state) {
		return getObjectStates().hasState(state);
	}

	/**
	 * 设置中毒状态
	 * @param poisonBuff
	 */
	public void poisoningState(CombatUnit source,int poisonBuff) {
		// The poison buff is created with the given source as caster and this unit as holder.
		getBuffs().addBuff(BuffUtil.createBuff(poisonBuff, source, this));
	}

	/**
	 * 眩晕
	 * @param time 持续时间
	 */
	public void stunState(int time) {
		// Besides adding state 16, a stun also cancels the current attack through breakAttack;
		// setVertigoState adds the same state without cancelling.
		objectStates.addState(16, this, true);
		breakAttack();
	}

	/**
	 * 执行BUFF的时候调用执行技能的状态
	 * @param state
	 */
	public void unDebuffState(int state) {
		objectStates.removeState(state, this, true);
	}
	
	/**
	 * 定身
	 * @param time
	 */
	public void setNumbState(int time) {
		// State add and remove methods below come in pairs; each remove takes the same state id as
		// its add.
		getObjectStates().addState(AttackStateType.PARALYSIS.getvalue(), this, true);
	}
	
	public void unNumbState() {
		getObjectStates().removeState(AttackStateType.PARALYSIS.getvalue(), this, true);
	}

	/**
	 * 眩晕
	 * @param time
	 */
	public void setVertigoState(int time) {
		getObjectStates().addState(16, this, true);
	}
	public void unVertigoState() {
		getObjectStates().removeState(16, this, true);
	}
	
	/**
	 * 隐身状态
	 * @param time
	 */
	public void setHideState(int time) {
		objectStates.addState( AttackStateType.INVISIBLE.getvalue(), this, true);
	}
	public void unHideState() {
		getObjectStates().removeState( 4, this, false);
	}
	 
	
	/**
	 * 击飞状态
	 * @param time
	 */
	public void setBeatFlyState(int time) {
		objectStates.addState( 8, this, false);
	}
	public void unBeatFlyState() {
		getObjectStates().removeState( 8, this, true);
	}
	
	
	/**
	 * 持续掉血
	 */
	public void setDecHpState() {
		getObjectStates().addState(AttackStateType.POISONING.getvalue(), this, true);
	}
	public void unDecHpState() {
		getObjectStates().removeState(AttackStateType.POISONING.getvalue(), this, true);
	}
	
	/**----------------特殊状态-----------------**/
	/**
	 * 魔法盾ID
	 */
	public void setDamageAntiRate() {
		getObjectStates().addState(AttackStateType.MAGICSHIELD.getvalue(), this, true);
	}
	public void unDamageAntiRate() {
		getObjectStates().removeState(AttackStateType.MAGICSHIELD.getvalue(), this, true);
	}
	 
	public void clearBattle() {

	}


	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void breakAttack() {
		// stopSkill is called on the attack before stopAttack, because stopAttack sets the field
		// to null.
		if (attack != null) {
			attack.stopSkill();
			stopAttack();
		}
	}

	public int getRealDamage() {
		return realDamage;
	}

	public void setRealDamage(int realDamage) {
		this.realDamage = realDamage;
	}

	public int getRealDamageDef() {
		return realDamageDef;
	}

	public void setRealDamageDef(int realDamageDef) {
		this.realDamageDef = realDamageDef;
	}

	public Buffs getBuffs() {
		return buffs;
	}

	public Attack getAttack() {
		return attack;
	}

	public boolean canBeAttack(CombatUnit source, SkillTargetType targetType) {
		// ENEMY asks whether the attacker's combat mode allows hitting this unit; FRIEND uses this
		// unit's faction test against the attacker; ALL and any other value allow the target.
		if (source == null) {
			return false;
		}
		
		switch (targetType) {
		case ENEMY:
			return source.canAttackByCombatMode(this);
		case FRIEND:
			return isSameFaction(source);
		case SELF:
			return (source == this);
		case ALL:
			return true;
		default:
			return true;
		}
	}

	public void addSummon(Summon summon) {
		summons.add(summon);
	}

	public ArrayList<Summon> getSummons() {
		return summons;
	}

	public Summon getSummon(){
		// Returns the first summon, or null when there are none.
		if(summons.size() != 0){
			return summons.get(0);
		}
		return null;	
	}
	
	public void setSummons(ArrayList<Summon> summons) {
		this.summons = summons;
	}

	public void removeSummon(Summon summon, boolean clearMapUnit) {
		summons.remove(summon);

		if (clearMapUnit) {
			// The map is read before die() and used afterwards to remove the summon from it.
			VMap map = summon.getMap();
			summon.die();
			map.removeObject(summon, false);
		}
	}

	public void removeSummon() {
		if (summons.size() == 0) {
			return;
		}

		// Iterates over a copy because removeSummon(summon, true) removes from summons, which
		// would break iteration over the live list.
		ArrayList<Summon> ts = new ArrayList<>(summons);
		for (Summon summon : ts) {
			removeSummon(summon, true);
		}
	}

	public int refreshNPC(int npcID) {
		return -1;
	}

	public int summonCreaturs(int npcID, float x, float y, float z, int pathId) {
		return -1;
	}

	public int refreshNPCAt(int npcID, int mapid, Vector3f pos, int range) {
		return -1;
	}

	public void setNpcVisible(int npcId, int isVisible) {
		getMap();
	}

	public void setCanBeAttacked(int npcId, int canBeAttacked) {
		getMap();
	}

	public void setFaction(int npcId, int faction) {
		getMap();
	}

	public void setCreatureDirect(int npcId, float x, float y, float z) {
		CombatUnit unit = this;
	}

	public boolean findPositionNPC(int npcID, float x, float y, float z, float distance) {
		getMap();
		return false;
	}

	public void setLastSkill(int id) {
		lastSkill = id;
	}

	public int getLastSkill() {
		return lastSkill;
	}

	public boolean isUseSkillNpc(int npcID, int groupId) {
		getMap();
		return false;
	}

	public boolean hasBuff(int npcId, int buffId, int buffLevel) {
		CombatUnit unit = this;

		// Returns true when any buff with buffId is present; only buffId is used in the lookup.
		Buff buf = unit.getBuffs().getBuffByID(buffId);
		if (buf != null) {
			return true;
		}
		return false;
	}

	/*************BUFF部分************************/
	public Buff addBuff(int buffId) {
		// The unit is both caster and holder, and no notice is sent, unlike the two-argument form.
		Buff buff = BuffUtil.createBuff(buffId, this, this);
		buffs.addBuff(buff);

		return buff;
	}

	public Buff addBuff(int buffId, CombatUnit src) {
		Buff buff = BuffUtil.createBuff(buffId, src, this);
		buffs.addBuff(buff);
		NoticeManager.getDefault().buffNotice(this,buff);
		return buff;
	}

	
	/**
	 * Always returns 1, whether or not the buff was present.
	 */
	public int removeBuff(int buffId) {
		buffs.removeBuff(buffId);
		return 1;
	}

	public void clearBuff() {
		buffs.clearAllBuffs();
	}

	protected void syncBuffs() {

	}


	public int getDcMin() {
		return dcMin;
	}

	public void setDcMin(int dcMin) {
		// Each stat setter below keeps this form: store the value and add an IntSync with that
		// stat's own id only when the value changed and isConnectUnit is set.
		if(this.dcMin != dcMin){
			this.dcMin = dcMin;
			if(isConnectUnit){
				this.addSync(new IntSync(21,dcMin,true,false));
			}
		}
		
	}

	public int getDcMax() {
		return dcMax;
	}

	public void setDcMax(int dcMax) {
		if(this.dcMax != dcMax){
			this.dcMax = dcMax;
			if(isConnectUnit){
				this.addSync(new IntSync(22,dcMax,true,false));
			}	
		}
	}

	public int getAcMin() {
		return acMin;
	}

	public void setAcMin(int acMin) {
		if(this.acMin != acMin){
			this.acMin = acMin;
			if(isConnectUnit){
				this.addSync(new IntSync(23,acMin,true,false));
			}	
		}
		
	}

	public int getAcMax() {
		return acMax;
	}

	public void setAcMax(int acMax) {
		if(this.acMax != acMax){
			this.acMax = acMax;
			if(isConnectUnit){
				this.addSync(new IntSync(24,acMax,true,false));
			}	
		}
	}

	public int getMcMin() {
		return mcMin;
	}

	public void setMcMin(int mcMin) {
		if(this.mcMin != mcMin){
			this.mcMin = mcMin;
			if(isConnectUnit){
				this.addSync(new IntSync(25,mcMin,true,false));
			}	
		}
	}

	public int getMcMax() {
		return mcMax;
	}

	public void setMcMax(int mcMax) {
		if(this.mcMax != mcMax){
			this.mcMax = mcMax;
			if(isConnectUnit){
				this.addSync(new IntSync(26,mcMax,true,false));
			}	
		}
	}

	public int getMacMin() {
		return macMin;
	}

	public void setMacMin(int macMin) {
		if(this.macMin != macMin){
			this.macMin = macMin;
			if(isConnectUnit){
				this.addSync(new IntSync(27,macMin,true,false));
			}	
		}
	}

	public int getMacMax() {
		return macMax;
	}

	public void setMacMax(int macMax) {
		if(this.macMax != macMax){
			this.macMax = macMax;
			if(isConnectUnit){
				this.addSync(new IntSync(28,macMax,true,false));
			}	
		}
	}

	public int getScMin() {
		return scMin;
	}

	public void setScMin(int scMin) {
		if(this.scMin != scMin){
			this.scMin = scMin;
			if(isConnectUnit){
				this.addSync(new IntSync(29,scMin,true,false));
		}}
	}

	public int getScMax() {
		return scMax;
	}

	public void setScMax(int scMax) {
		if(this.scMax != scMax){
			this.scMax = scMax;
			if(isConnectUnit){
				this.addSync(new IntSync(30,scMax,true,false));
			}	
		}
	}

	public int getHit() {
		return hit;
	}

	public void setHit(int hit) {
		if(this.hit != hit){
			this.hit = hit;
			if(isConnectUnit){
				this.addSync(new IntSync(31,hit,true,false));
			}	
		}
	}

	public int getDex() {
		return dex;
	}

	public void setDex(int dex) {
		if(this.dex  != dex){
			this.dex = dex;
			if(isConnectUnit){
				this.addSync(new IntSync(32,dex,true,false));
			}	
		}
	}

	public int getLuck() {
		return luck;
	}

	public void setLuck(int luck) {
		if(this.luck != luck){
			this.luck = luck;
			if(isConnectUnit){
				this.addSync(new IntSync(33,luck,true,false));
			}	
		}
	}

	public int getCurse() {
		return curse;
	}

	public void setCurse(int curse) {
		if(this.curse  != curse){
			this.curse = curse;
			if(isConnectUnit){
				this.addSync(new IntSync(34,curse,true,false));
			}	
		}
	}

	public int getMagicHit() {
		return magicHit;
	}

	public void setMagicHit(int magicHit) {
		if(this.magicHit != magicHit){
			this.magicHit = magicHit;
			if(isConnectUnit){
				this.addSync(new IntSync(35,magicHit,true,false));
		}}
	}

	public int getMagicDex() {
		return magicDex;
	}

	public void setMagicDex(int magicDex) {
		if(this.magicDex != magicDex){
			this.magicDex = magicDex;
			if(isConnectUnit){
				this.addSync(new IntSync(36,magicDex,true,false));
			}	
		}
	}

	public int getPoisonDex() {
		return poisonDex;
	}

	public void setPoisonDex(int poisonDex) {
		if(this.poisonDex != poisonDex){
			this.poisonDex = poisonDex;
			// This setter and those for HP recovery, MP recovery and crit add their sync entry on
			// any change without checking isConnectUnit.
			this.addSync(new IntSync(47,poisonDex,true,false));
		}
	}

	public int getHpRecover() {
		return hpRecover;
	}

	public void setHpRecover(int hpRecover) {
		if(this.hpRecover != hpRecover){
			this.addSync(new IntSync(48,hpRecover,true,false));
			this.hpRecover = hpRecover;
		}
	}

	public int getMpRecover() {
		return mpRecover;
	}

	public void setMpRecover(int mpRecover) {
		if(this.mpRecover != mpRecover){
			this.addSync(new IntSync(49,mpRecover,true,false));
			this.mpRecover = mpRecover;
		}
	}

	public int getAtkSpeed() {
		return atkSpeed;
	}

	public void setAtkSpeed(int atkSpeed) {
		// Attack speed is stored without a sync entry; useSkill passes it to the action as its
		// attack timing.
		this.atkSpeed = atkSpeed;
		
	}

	public float getMoveSpeed() {
		return moveSpeed;
	}

	public void setMoveSpeed(float moveSpeed) {
		// Move speed is synced as float entry 3 whenever it changes.
		if(this.moveSpeed != moveSpeed){
			this.moveSpeed = moveSpeed;
			addSync(new FloatSync(3,moveSpeed,true,true));
		}
	}

	public int getCrit() {
		return crit;
	}

	public void setCrit(int crit) {
		if(this.crit != crit){
			this.addSync(new IntSync(50,crit,true,false));
			this.crit = crit;
		}
	}

	public int getHpRate() {
		return hpRate;
	}

	public void setHpRate(int hpRate) {
		this.hpRate = hpRate;
	}

	public int getMpRate() {
		return mpRate;
	}

	public void setMpRate(int mpRate) {
		this.mpRate = mpRate;
	}

	public int getDcRate() {
		return dcRate;
	}

	public void setDcRate(int dcRate) {
		this.dcRate = dcRate;
	}

	public int getAcRate() {
		return acRate;
	}

	public void setAcRate(int acRate) {
		this.acRate = acRate;
	}

	public int getMcRate() {
		return mcRate;
	}

	public void setMcRate(int mcRate) {
		this.mcRate = mcRate;
	}

	public int getMacRate() {
		return macRate;
	}

	public void setMacRate(int macRate) {
		this.macRate = macRate;
	}

	public int getScRate() {
		return scRate;
	}

	public void setScRate(int scRate) {
		this.scRate = scRate;
	}

	public int getAtkSpeedRate() {
		return atkSpeedRate;
	}

	public void setAtkSpeedRate(int atkSpeedRate) {
		this.atkSpeedRate = atkSpeedRate;
	}

	public int getMoveSpeedRate() {
		return moveSpeedRate;
	}

	public void setMoveSpeedRate(int moveSpeedRate) {
		this.moveSpeedRate = moveSpeedRate;
	}

	public int getHpRecoverRate() {
		return hpRecoverRate;
	}

	public void setHpRecoverRate(int hpRecoverRate) {
		this.hpRecoverRate = hpRecoverRate;
	}

	public int getMpRecoverRate() {
		return mpRecoverRate;
	}

	public void setMpRecoverRate(int mpRecoverRate) {
		this.mpRecoverRate = mpRecoverRate;
	}

	public int getDamageRate() {
		return damageRate;
	}

	public void setDamageRate(int damageRate) {
		this.damageRate = damageRate;
	}

	public int getDamageAntiRate() {
		return damageAntiRate;
	}

	public void setDamageAntiRate(int damageAntiRate) {
		this.damageAntiRate = damageAntiRate;
	}

	public int getAttr(int attrType) {
		int value = 0;

		
		
		// Keys match the battleAttr indices used by refreshProperties, with 2 and 4 giving current
		// HP and MP; move speed is truncated to int, and an unknown key yields 0.
		switch (attrType) {
		case 1: 
			value = maxHp;
			break;
		case 2: 
			value = hp;
			break;	
		case 3: 
			value = maxMp;
			break;	
		case 4: 
			value = mp;
			break;	
		case 5: 
			value = dcMin;
			break;
		case 6: 
			value = dcMax;
			break;	
		case 7: 
			value = acMin;
			break;
		case 8: 
			value = acMax;
			break;
		case 9: 
			value = mcMin;
			break;
		case 10: 
			value = mcMax;
			break;
		case 11: 
			value = macMin;
			break;
		case 12: 
			value = macMax;
			break;
		case 13: 
			value = scMin;
			break;
		case 14: 
			value = scMax;
			break;
		case 15: 
			value = hit;
			break;
		case 16: 
			value = dex;
			break;
		case 17: 
			value = luck;
			break;
		case 18: 
			value = curse;
			break;
		case 19: 
			value = magicHit;
			break;
		case 20: 
			value = magicDex;
			break;	
		case 21: 
			value = poisonDex;
			break;
		case 22: 
			value = hpRecover;
			break;
		case 23: 
			value = mpRecover;
			break;
		case 24: 
			value = atkSpeed;
			break;
		case 25: 
			value = (int)moveSpeed;
			break;
		case 26: 
			value = crit;
			break;
		case 27: 
			value = hpRate;
			break;
		case 28: 
			value =mpRate;
			break;
		case 29: 
			value = dcRate;
			break;	
		case 30: 
			value = acRate;
			break;	
		case 31: 
			value = mcRate;
			break;
		case 32: 
			value = macRate;
			break;
		case 33: 
			value = scRate;
			break;
		case 34: 
			value = atkSpeedRate;
			break;
		case 35: 
			value = moveSpeedRate;
			break;
		case 36: 
			value = hpRecoverRate;
			break;	
		case 37: 
			value = mpRecoverRate;
			break;	
		case 38: 
			value = damageRate;
			break;
		case 39: 
			value = damageAntiRate;
			break;
		default:
			break;
		}

		return value;
	}

	/**
	 * 怪物相关
	 * @return
	 */
	public AI getAI(){
		// Defaults for non-monster units: no AI, zero ranges.
		return null;
	}
	
	public int getViewRange() {
		return 0;
	}

	public float getAttDistance() {
		return 0;
	}

	public float getChaseDistance() {
		return 0;
	}

	public boolean canAttackByCombatMode(CombatUnit target) {
		// Default allows attacking any target; used by canBeAttack for enemy skills.
		return true;
	}
	
	public boolean isSameFaction(CombatUnit target) {
		if (target == null) {
			return false;
		} else {
			// A guild id above 0 takes precedence: with guild 5 against a target with guild 0 the
			// answer is false even if both share a team. Team ids are compared only when the guild
			// id is 0 or less, and with neither set the units are not in the same faction.
			if (getGuildId() > 0) {
				return getGuildId() == target.getGuildId();
			} else if (getTeamId() > 0) {
				return getTeamId() == target.getTeamId();
			}
		}
		return false;
	}
	
	public int getGuildId() {
		// The base class reports no guild and no team, so isSameFaction returns false unless a
		// subclass overrides these.
		return 0;
	}

	public int getTeamId() {
		return 0;
	}
	
}
