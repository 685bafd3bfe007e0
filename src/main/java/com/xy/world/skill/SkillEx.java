/*
 * Holds one skill's configuration, read from two data templates that share the skill id, and
 * supplies default behaviour for the combat hooks. Most hooks are empty or return fixed values.
 * postHit may roll the skill's buff onto the target. postDamage forwards to each player's
 * equipment. createSummon spawns a pet for a player caster. getActEffect hands the combat code the
 * object whose hooks run, which is this instance unless it is replaced. toClientBytes sends the
 * client only the name and target type.
 */
package com.xy.world.skill;

import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.def.SkillShapeType;
import com.xy.def.SkillTargetType;
import com.xy.def.SkillType;
import com.xy.math.Vector2f;
import com.xy.math.Vector3f;
import com.xy.service.SkillService;
import com.xy.template.MagicTemplate;
import com.xy.template.MagicattTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.world.buff.Buff;
import com.xy.world.combat.Attack;
import com.xy.world.combat.CombatContext;
import com.xy.world.combat.CombatEffect;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Component;
import com.xy.world.obj.Summon;
import com.xy.world.player.Player;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import jif.net.Packet;
import jif.service.ServiceContainer;
import jif.util.RandomUtil;
import jif.util.ai.PosUtil;

import org.apache.log4j.Logger;

/**
 * _Skill 玩家法术的实现类
 */
public class SkillEx implements Skill ,CombatEffect{


	protected static final Logger log = Logger.getLogger(SkillEx.class);
	/**
	 * One shared generator serves both the buff roll in postHit and the random facing of new
	 * summons.
	 */
	protected static final Random RND = new Random();
	
	protected int id;
	protected int groupId;
	protected String name;
	protected int level;
	protected int profession;
	protected SkillType targetType;
	protected float attDistance;
	protected float chaseDistance;
	protected int effectLastTime;
	protected int selfeffectLastTime;
	protected SkillTargetType effectTarget;
	protected String effectObject;
	protected int effectType;
	protected int angle;			
	protected float effectScale;
	protected int effectNum;
	protected int[] damageType;
	protected int[] damageProp;
	protected String selfAnimation;
	protected int radius;
	protected String hitAnimation;
	protected int[] position;
	protected int contrailSpeed;
	protected String attackAction;
	protected String desc;
	protected int isFind;
	protected SkillShapeType attShape;
	protected int atkType;
	protected int defType;
	protected int damageValue;
	protected float rate;
	protected int mpCost;
	protected int needLevel;
	protected int actionDelay;
	protected int buffEffects;
	protected int buffOrHurt;	
	/**
	 * createSummon reads index 0 as the summon template id and index 1 as the most summons allowed
	 * at once, so a non-null array needs at least two entries.
	 */
	protected int[] summonId;
	protected int CDTime;
	protected int speicalProp;
	/**
	 * Compared against a roll from 0 to 10000 in postHit, so it is a chance on that scale rather
	 * than a percentage.
	 */
	protected int buffProb;
	protected int[] magiceffect;
	/**
	 * Filled from the template's repel distance; any positive value makes isNoDamage return true.
	 */
	protected float collideDis;

	/**
	 * The combat effect whose hooks run for this skill; createActEffect sets it to this object
	 * unless an override returns another.
	 */
	protected CombatEffect actEffect;
	/**
	 * Parsed from the comma-separated shape string in the constructor; it stays null when the
	 * template has no shape string.
	 */
	protected float[]     shapeParameter;
	protected int         basicPoin;

	/**
	 * Looks up the MagicTemplate for the id and delegates, so an unknown id fails in the other
	 * constructor when mt is dereferenced.
	 */
	public SkillEx(int skillId) {
		this((MagicTemplate) DataService.instance.getTemplate(
				MagicTemplate.class, skillId));
	}

	/**
	 * Merges two templates: mt gives the id, group, level and per-level numbers such as damage, MP
	 * cost and buff chance, and the MagicattTemplate with the same id gives targeting, shape,
	 * animation and timing data.
	 */
	public SkillEx(MagicTemplate mt) {
		MagicattTemplate mct = (MagicattTemplate) DataService.instance.getTemplate(
				MagicattTemplate.class, mt.getId());		
		this.id = mt.getId();
		this.groupId = mt.getMagID();
		this.name = mct.getShowNameId();
		this.level = mt.getLevel();		
		// This runs before the remaining fields are assigned, so an overriding createActEffect
		// sees them at their default zero or null values.
		this.actEffect = createActEffect();
		
		this.profession = mct.getProfession();
		this.targetType = SkillType.getType(mct.getTargetType());
		this.attDistance = mct.getAttDistance();
		this.chaseDistance = mct.getChaseDistance();
		this.effectLastTime = mct.getEffectLastTime();			
		this.selfeffectLastTime = mct.getSelfeffectLastTime();		
		this.effectTarget = SkillTargetType.getType( mct.getAttackTarget());		
		this.effectObject = mct.getEffectObject();		
		this.effectType = mct.getEffectType();
		this.angle = mct.getAngle();			
		this.effectScale = mct.getEffectScale();
		this.effectNum = mct.getEffectNum();
		this.damageType = mct.getDamageType();
		this.damageProp = mct.getDamageProp();
		this.selfAnimation = mct.getSelfAnimation();
		this.radius = mct.getRadius();
		this.hitAnimation = mct.getHitEffect();
		this.position = mct.getPosition();
		this.contrailSpeed = mct.getContrailSpeed();
		this.attackAction = mct.getAttackAction();
		this.desc = mct.getDesc();
		this.isFind = mct.getIsFind();
		this.attShape = SkillShapeType.getType(mct.getAttShape());
		this.atkType = mct.getAtkType();
		this.defType = mct.getDefType();
		this.actionDelay = mct.getActionDelay();
		this.buffOrHurt = mct.getBuffOrHurt();
		this.CDTime = mct.getCDTime();
		this.speicalProp = mct.getSpeicalProp();		
		//magicTmplate
		this.damageValue = mt.getDamageValue();
		this.rate = mt.getRate();
		this.mpCost = mt.getMpCost();		
		this.needLevel = mt.getNeedLevel();
		this.buffEffects = mt.getBuffEffects();
		this.summonId = mt.getSummonId();
		this.buffProb = mt.getBuffProb();
		this.magiceffect = mt.getMagiceffect();
		this.collideDis = mt.getRepeldistance();
		// "1.5,3" becomes {1.5f, 3f}; Float.valueOf throws NumberFormatException on any entry that
		// is not a number, which aborts construction.
		if(mct.getShapeParameter() != null){
	     String[] strvalue = mct.getShapeParameter().split(",");
	     float[] value = new float[strvalue.length];
	     for (int i=0;i<strvalue.length;i++) {
	    	 float v = Float.valueOf(strvalue[i]);
	    	 value[i] = v;
	    }
	     shapeParameter=value;
		}
	     // Assigned whether or not a shape string exists, despite the indentation.
	     basicPoin=mct.getBasicPoint();
	}
	 
	@Override
	public boolean isNoDamage() {
		// Summon skills, skills with a repel distance, and skills whose atkType is zero or
		// negative all report that they deal no damage.
		return summonId != null || collideDis>0 || atkType <= 0;
	}
	
	/**
	 * Replaces the effect chosen by createActEffect, changing what getActEffect returns from then
	 * on.
	 */
	public void setActEffect(CombatEffect actEffect) {
		this.actEffect = actEffect;
	}

	/**
	 * 战斗开始之前触发
	 */	
	@Override
	public void preHit(CombatContext context, boolean isActive) {
	}
	
	/**
	 * 创建子弹
	 * 
	 */	
	@Override
	public Component createBullet(CombatUnit source,CombatUnit target ,int instId) {

		return null;
	}

	/**
	 *
	 *         战斗触发后进行处理
	 */
	@Override
	public void postHit(CombatContext context, boolean isActive) {	
		// When a monster hits a player whose equipment reports isHaveHide, the method returns
		// before rolling, so that player never gets this skill's buff.
		if(context.source.getType()==GameObjectType.MONSTER&&context.target.getType()==GameObjectType.PLAYER){
			if (((Player)context.target).equipmentBody.isHaveHide()) {
				return;
			}
		}
		// With buffProb 2500, a roll of 2500 or less adds the buff; a buffEffects of zero or less
		// never adds one, whatever the roll.
		int randomnum = RandomUtil.getCount(RND, 0, 10000);	
		if(randomnum <= this.buffProb && this.buffEffects > 0){
			//的确已经获得buff 概率随机时产生的
			context.target.addBuff(buffEffects, context.source);
		}

	}

	/**
	 * 计算伤害值
	 * 
	 */
	@Override
	public boolean calculateDamage() {
		return false;
	}
	
	/**
	 * 伤害处理之前触发
	 * 
	 */	
	@Override
	public void preDamage(CombatContext context, boolean isActive) {
	}

	/**
	 * 伤害发生之后调用
	 * 
	 */
	@Override
	public void postDamage(CombatContext context, boolean isActive) {
		// Both sides are checked on their own, so in player-versus-player combat the attacker's
		// equipment gets the call with true and the defender's with false.
		if(context.source instanceof Player){
			((Player)context.source).equipmentBody.postDamage(context, true);
		}
		if(context.target instanceof Player){
			((Player)context.target).equipmentBody.postDamage(context, false);
		}
	}
	
	/**
	 * 发生完成之后调用
	 */
	@Override
	public boolean finished(CombatContext context, boolean isActive) {
		// Returning true reports the effect as complete after a single pass.
		return true;
	}
	
	@Override
	public boolean isEnd() {
		return false;
	}

	@Override
	public boolean isTriggerEnd(){
		return false;
	}


	/**
	 * 产生持续buff(区域平滑)
	 */
	public Buff newBuff() {
		return null;
	}
	
	/*
	 * 获得法术的事件操作效果处理
	 */
	@Override
	public CombatEffect getActEffect() {
		// Returns this object unless createActEffect was overridden or setActEffect was called.
		return actEffect;
	}
	
	
	
	//技能动作发生器
	protected CombatEffect createActEffect()
	{
		// Called from the constructor before most fields are set; an override must not rely on
		// template values.
		return this;
	}

	public Buff getAreaBuff()
	{
		return null;
	}

	@Override
	public boolean isAttackSkill() {

		// Every skill type other than PASSIVE counts as an attack skill, including a null
		// targetType.
		return targetType != SkillType.PASSIVE ;

	}
	/*
	 * 创建宠物
	 */
	public Summon createSummon(CombatUnit source) {

		// Only player casters get a summon, and only when summonId is set; in every other case the
		// result is null.
		if((source.getType()==GameObjectType.PLAYER)){
			int tid=0;
			if(summonId != null){
				tid=summonId[0];
				int count= summonId[1];
				//先检查下但前的宠物数量
				while(source.summons.size()>count-1 && source.summons.size() != 0){
					Summon s = source.summons.remove(0);
					s.die();
					// Each removed summon dies, leaves its map, and has its RVO pass flag set to
					// true; the new summon gets false at the end of this method.
					s.getMap().removeObject(s, false);
					s.setRvoPass(true);
				}

				// The level of the caster's skill in group 306 becomes the new summon's level.
				ActionSkill playerskill =((Player)source).getSkillList().getSkillByGroupId(306);		
				// The monster template gives the summon's own skill id, its follow distance and
				// its move speed.
				MonsterattTemplate t = (MonsterattTemplate) DataService.instance.getTemplate(MonsterattTemplate.class, tid);
				SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
				Skill skill = skillService.getSkill(t.getSkill());
				Summon summon = new Summon(source,skill,t,playerskill.getLevel());				
				Vector2f pos = new Vector2f() ;
				int followDis = t.getFollow();
				// PosUtil fills pos from the follow distance relative to the caster, and that
				// point then becomes the summon's position.
				PosUtil.rotateFindPos(followDis, source, summon, pos, false, true);
				summon.setPosition(pos.x, pos.y,true);
				// nextFloat gives a value from 0 up to 1, so the facing lies from -180 up to 180
				// degrees.
				float angle = RND.nextFloat() * 360 - 180;
				summon.setAngle(angle);
				// The position and angle are set before the summon joins the map; speed, AI and
				// the buff are applied after.
				source.getMap().addObject(summon);
				//宠物默认的移动速度
				summon.setMoveSpeed(t.getMoveSpeed());
				summon.setAI();
				summon.setRvoPass(false);
				summon.addBuff(73);
				return summon;
			}

		}
		return null;
	}
	

	@Override
	public void skillBeforeUpdate(CombatUnit source,float dis,int time,int cycleMillis) {

	}


	@Override
	public byte[] toClientBytes(Player owner) {
		// The client payload is a modified-UTF string with the name, then one byte with the target
		// type value.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(name);
			dos.writeByte(targetType.getValue());			
		} catch (IOException e) {
			// If writing fails, the error is only printed and whatever bytes were written so far
			// are returned.
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
	
	@Override
	public void addSkillInfo(Packet packet) {}

	@Override
	public void triggerEffect(CombatUnit source, Vector3f position)
	{

	}


	@Override
	public boolean isCanMove() {

		return true;
	}
	
	@Override
	public boolean isRightAwayUse() {

		return true;
	}
	public int getId() {
		return id;
	}

	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}	

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getProfession() {
		return profession;
	}
	public void setProfession(int profession) {
		this.profession = profession;
	}
	public SkillType getTargetType() {
		return targetType;
	}
	public void setTargetType(SkillType targetType) {
		this.targetType = targetType;
	}
	public int getEffectLastTime() {
		return effectLastTime;
	}
	public void setEffectLastTime(int effectLastTime) {
		this.effectLastTime = effectLastTime;
	}
	public int getSelfeffectLastTime() {
		return selfeffectLastTime;
	}
	public void setSelfeffectLastTime(int selfeffectLastTime) {
		this.selfeffectLastTime = selfeffectLastTime;
	}
	public int[] getMagiceffect() {
		return magiceffect;
	}
	public void setMagiceffect(int[] magiceffect) {
		this.magiceffect = magiceffect;
	}
	public int getBasicPoin() {
		return basicPoin;
	}
	public void setBasicPoin(int basicPoin) {
		this.basicPoin = basicPoin;
	}
	public void setId(int id) {
		this.id = id;
	}

	public void setAttDistance(float attDistance) {
		this.attDistance = attDistance;
	}

	public void setChaseDistance(float chaseDistance) {
		this.chaseDistance = chaseDistance;
	}

	public void setEffectTarget(SkillTargetType effectTarget) {
		this.effectTarget = effectTarget;
	}

	public void setEffectObject(String effectObject) {
		this.effectObject = effectObject;
	}

	public void setEffectType(int effectType) {
		this.effectType = effectType;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setEffectScale(float effectScale) {
		this.effectScale = effectScale;
	}

	public void setEffectNum(int effectNum) {
		this.effectNum = effectNum;
	}

	public void setDamageType(int[] damageType) {
		this.damageType = damageType;
	}

	public void setDamageProp(int[] damageProp) {
		this.damageProp = damageProp;
	}

	public void setSelfAnimation(String selfAnimation) {
		this.selfAnimation = selfAnimation;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setHitAnimation(String hitAnimation) {
		this.hitAnimation = hitAnimation;
	}

	public void setPosition(int[] position) {
		this.position = position;
	}

	public void setContrailSpeed(int contrailSpeed) {
		this.contrailSpeed = contrailSpeed;
	}

	public void setAttackAction(String attackAction) {
		this.attackAction = attackAction;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIsFind(int isFind) {
		this.isFind = isFind;
	}

	public void setAttShape(SkillShapeType attShape) {
		this.attShape = attShape;
	}

	public void setAtkType(int atkType) {
		this.atkType = atkType;
	}

	public void setDefType(int defType) {
		this.defType = defType;
	}

	public void setDamageValue(int damageValue) {
		this.damageValue = damageValue;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setMpCost(int mpCost) {
		this.mpCost = mpCost;
	}

	public void setNeedLevel(int needLevel) {
		this.needLevel = needLevel;
	}

	public void setActionDelay(int actionDelay) {
		this.actionDelay = actionDelay;
	}

	public void setBuffEffects(int buffEffects) {
		this.buffEffects = buffEffects;
	}

	public void setBuffOrHurt(int buffOrHurt) {
		this.buffOrHurt = buffOrHurt;
	}

	public void setSummonId(int[] summonId) {
		this.summonId = summonId;
	}

	public void setCDTime(int cDTime) {
		this.CDTime = cDTime;
	}

	public void setSpeicalProp(int speicalProp) {
		this.speicalProp = speicalProp;
	}


	public void setBuffProb(int buffProb) {
		this.buffProb = buffProb;
	}

	public void setCollideDis(float collideDis) {
		this.collideDis = collideDis;
	}

	public void setShapeParameter(float[] shapeParameter) {
		this.shapeParameter = shapeParameter;
	}
	


	@Override
	public SkillType getType() {

		return this.targetType;
	}


	@Override
	public float getAttDistance() {

		return attDistance;
	}


	@Override
	public float getChaseDistance() {

		return this.chaseDistance;
	}


	@Override
	public SkillTargetType getEffectTarget() {

		return this.effectTarget;
	}


	@Override
	public String getEffectObject() {

		return effectObject;
	}


	public int getEffectType() {
		return effectType;
	}


	@Override
	public int getAngle() {
		return angle;
	}


	@Override
	public float getEffectScale() {
		return effectScale;
	}


	@Override
	public int getEffectNum() {
		return effectNum;
	}


	@Override
	public int[] getDamageType() {
		return damageType;
	}


	@Override
	public int[] getDamageProp() {
		return damageProp;
	}


	public String getSelfAnimation() {
		return selfAnimation;
	}


	@Override
	public int getRadius() {
		return radius;
	}


	@Override
	public String getHitAnimation() {
		return hitAnimation;
	}


	public int[] getPosition() {
		return position;
	}


	public int getContrailSpeed() {
		return contrailSpeed;
	}


	public String getAttackAction() {
		return attackAction;
	}


	@Override
	public String getDesc() {
		return desc;
	}


	public int getIsFind() {
		return isFind;
	}
	
	@Override
	public int getAtkType() {

		return atkType;
	}


	@Override
	public int getDefType() {

		return defType;
	}


	@Override
	public int getDamageValue() {
		
		return damageValue;
	}


	@Override
	public float getRate() {

		return rate;
	}


	@Override
	public int getMpCost() {

		return this.mpCost;
	}


	@Override
	public int getNeedLevel() {

		return needLevel;
	}


	@Override
	public int getActionDelay() {

		return actionDelay;
	}


	@Override
	public int getBuffEffects() {

		return buffEffects;
	}


	@Override
	public int getBuffOrHurt() {

		return buffOrHurt;
	}


	public int[] getSummonId() {
		return summonId;
	}


	@Override
	public int getCDTime() {

		return CDTime;
	}

	@Override
	public int getSpeicalProp(){

		return speicalProp;
	}


	@Override
	public int getBuffProb() {
		return buffProb;
	}


	@Override
	public SkillShapeType getAttShape() {

		return attShape;
	}


	@Override
	public float getCollideDis() {

		return collideDis;
	}

	@Override
	public void selfBuff(CombatUnit source) {}

	@Override
	public void initSkill(CombatUnit source, Attack attack) {}


	@Override
	public void resetSkill(Attack attack, CombatUnit source, int cycleMillis) {

	}


	@Override
	public float[] getShapeParameter() {
		
		return shapeParameter;
	}


	@Override
	public int getbasicPoin() {
		return basicPoin;
	}
}
