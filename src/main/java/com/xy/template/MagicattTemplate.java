/*
 * Holds one skill's configuration record. Each private field carries a JsonElement whose name is
 * the Chinese label of its source column, and each field is exposed through a plain getter with no
 * setters or logic. The class extends JsonTemplate and overrides getId, so the value under the
 * "magID" label is what identifies the record to the parent type. Fields have no initializers, so
 * a field that is never filled reads as 0, 0f or null. Flags and enumerations are stored as raw
 * ints, and callers interpret the codes listed in the labels.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MagicattTemplate extends JsonTemplate{
	/**
	 * 技能ID
	 */
	@JsonElement(name = "magID", tType = "")
	private int id;
	
	/**
	 * 名字
	 */
	@JsonElement(name = "技能名文字", tType = "")
	private String showNameId;
	
	/**
	 * 描述
	 */
	@JsonElement(name = "技能描述文字", tType = "")
	private String desc;
	
	/**
	 * 技能图标
	 */
	@JsonElement(name = "技能图标", tType = "")
	private String skillPic;
	
	/**
	 * 释放冷却时间（毫秒）
	 */
	@JsonElement(name = "释放冷却时间毫秒", tType = "")
	private int CDTime;
	
	/**
	 * 是否需要查找目标（1需要,0不需要）
	 */
	@JsonElement(name = "是需要目标1需要0不需要", tType = "")
	private int isFind;
	
	/**
	 * 基点（范围技能）【1：目标为基点】，【0：自身为基点】
	 */
	@JsonElement(name = "范围类技能基点；1以目标为基点，0以自身为基点", tType = "")
	private int basicPoint;
	
	/**
	 * 技能名字文字显示的坐标
	 */
	@JsonElement(name = "技能名字文字显示的坐标", tType = "")
	private String skillIconName;
	
	/**
	 *等级
	 */
	@JsonElement(name = "等级", tType = "")
	private int Lv;
	
	/**
	 * 职业【1--战士2--法师3--道士4--怪物5--神兽6--特戒】
	 */
	@JsonElement(name = "所属职业1战士2法师3道士4怪物5神兽6特戒", tType = "")
	private int profession;
	
	/**
	 * 法术消耗魔法值
	 */
	@JsonElement(name = "消耗魔法值", tType = "")
	private int mpCost;
	
	/**
	 * 客户端表现用
	 */
	@JsonElement(name = "客户端用", tType = "")
	private int type;
	
	/**
	 * 攻击距离（近身攻击）
	 */
	@JsonElement(name = "攻击距离", tType = "")
	private float attDistance;
	
	/**
	 * 追击距离
	 */
	@JsonElement(name = "追击距离", tType = "")
	private float chaseDistance;
	
	/**
	 * 目标类型【1单体  2群体  3召唤   4被动技能】
	 */
	@JsonElement(name = "目标类型 1单体2群体3召唤4被动技能", tType = "")
	private int targetType;
	
	/**
	 * 技能特效作用目标（1：敌方  2：友方  3：自己）
	 */
	@JsonElement(name = "技能特效作用目标1敌方2友方3自己", tType = "")
	private int effectTarget;
	
	/**
	 * 技能作用目标【1：敌方   2：友方   3：自己】
	 */
	@JsonElement(name = "技能作用目标：1敌方2友方3自己", tType = "")
	private int attackTarget;
	
	/**
	 * 伤害形状[1.单体  2前方直线（矩形）3前方范围（扇形）4任意范围(圆)】
	 */
	@JsonElement(name = "伤害形状1.单体 2前方直线（矩形）3前方范围（扇形）4任意范围(圆)", tType = "")
	private int attShape;
	
	/**
	 * 伤害形状参数[矩形：x,y（宽，长）；扇形：半径，角度；圆形：半径]
	 */
	@JsonElement(name = "伤害形状参数：形状为矩形参数为x,y（宽，长）；形状为扇形参数为半径，角度值，形状为圆形参数为半径", tType = "")
	private String shapeParameter;
	
	/**
	 *  当为群攻时的伤害数量
	 */
	@JsonElement(name = "当为群攻时的伤害数量", tType = "")
	private int effectNum;
	
	/**
	 * 伤害类型
	 */
	@JsonElement(name = "伤害类型1按距离远近递减/增加伤害2非当前目标伤害百分比 [伤害类型，伤害倍数/100] 3.隔位刺杀忽视防御百分比（参数为百分比值）", tType = "")
	private int[] damageType;
	
	/**
	 * 是否为概率伤害
	 */
	@JsonElement(name = "是否为概率伤害 [伤害倍数/100，概率/100]", tType = "")
	private int[] damageProp;
	
	/**
	 * 技能伤害类型
	 */
	@JsonElement(name = "技能伤害类型1物理2魔法3道术0无伤害", tType = "")
	private int atkType;
	
	/**
	 * 技能防御类型
	 */
	@JsonElement(name = "技能防御类型1物理防御2魔法防御", tType = "")
	private int defType;
	
	/**
	 * 伤害延迟
	 */
	@JsonElement(name = "伤害延迟", tType = "")
	private int actionDelay;
	
	/**
	 * 攻击动画
	 */
	@JsonElement(name = "攻击动画", tType = "")
	private String attackAction;
	
	/**
	 * 技能特效名字
	 */
	@JsonElement(name = "技能特效名字", tType = "")
	private String effectObject;
	
	/**
	 * 技能特效播放点
	 */
	@JsonElement(name = "技能特效播放点1（左手）,2（右手）,3(对象根节点)", tType = "")
	private int emissionpoint;
	
	/**
	 * 技能特效出手偏移
	 */
	@JsonElement(name = "技能特效出手偏移x|y|zx为前后y为高度z为左右", tType = "")
	private int[] position;
	
	/**
	 * 技能特效延迟播放时间（单位毫秒）
	 */
	@JsonElement(name = "技能特效延迟播放时间（单位毫秒）", tType = "")
	private int emissionDelayTime;
	
	/**
	 * 技能特效持续时间（毫秒）
	 */
	@JsonElement(name = "技能特效持续时间（毫秒）", tType = "")
	private int emissiontLastTime;
	
	/**
	 * 施法特效
	 */
	@JsonElement(name = "施法特效", tType = "")
	private String effectname;
	
	/**
	 * 施法特效挂点
	 */
	@JsonElement(name = "施法特效挂点1（左手）,2（右手）,3(对象根节点)", tType = "")
	private int effectpoint;
	
	/**
	 * 施法特效延迟时间（单位毫秒）
	 */
	@JsonElement(name = "施法特效延迟时间（单位毫秒）", tType = "")
	private int effectDelayTime;
	
	/**
	 *施法特效持续时间（毫秒） 
	 */
	@JsonElement(name = "施法特效持续时间（毫秒）", tType = "")
	private int selfeffectLastTime;
	
	/**
	 *施法特效位置偏移[x,y,z]
	 */
	@JsonElement(name = "施法特效位置偏移[x,y,z]", tType = "")
	private float[] emissionPointOffset;
	
	/**
	 * 目标击中特效
	 */
	@JsonElement(name = "目标击中特效", tType = "")
	private String hitEffect;
	
	/**
	 * 目标击中特效持续时间（毫秒）
	 */
	@JsonElement(name = "目标击中特效持续时间（毫秒）", tType = "")
	private int hitLastTime;
	
	/**
	 * 击中目标暴击特效
	 */
	@JsonElement(name = "击中目标暴击特效", tType = "")
	private String hitCritEffect;
	
	/**
	 * 击中目标暴击特效持续时间（毫秒）
	 */
	@JsonElement(name = "击中目标暴击特效持续时间（毫秒）", tType = "")
	private int hitCritEffectLastTime;
	
	/**
	 * 轨迹特效运行速度米/秒
	 */
	@JsonElement(name = "轨迹特效运行速度米/秒", tType = "")
	private int contrailSpeed;
	
	/**
	 * 施法音效
	 */
	@JsonElement(name = "施法音效", tType = "")
	private int selfMusic;
	
	/**
	 * 销毁距离（飞行类技能打到距离目标多远销毁）
	 */
	@JsonElement(name = "销毁距离（飞行类技能打到距离目标多远销毁）", tType = "")
	private float distroydistance;
	
	/**
	 * 技能描述文字
	 */
	@JsonElement(name = "技能描述文字", tType = "")
	private String descId;
	
	/**
	 * 特效持续时间
	 */
	@JsonElement(name = "特效持续时间", tType = "")
	private int effectLastTime;
	
	/**
	 * 是否普攻1是0否
	 */
	@JsonElement(name = "是否普攻1是0否", tType = "")
	private int isNormalAttack;
	
	/**
	 * 技能特效显示控制0客户端 1服务器
	 */
	@JsonElement(name = "技能特效显示控制0客户端 1服务器", tType = "")
	private int effectsType;
	
	/**
	 * 客户端目标（ 1主动0被动技能）
	 */
	@JsonElement(name = "客户端目标（ 1主动0被动技能）", tType = "")
	private int skilltype;
	
	/**
	 * 是否计算特殊属性（暴击、伤害加成）0不计算1计算
	 */
	@JsonElement(name = "是否计算特殊属性（暴击、伤害加成）0不计算1计算", tType = "")
	private int speicalProp;
	
	/**
	 * 技能名字的文字显示大小
	 */
	@JsonElement(name = "技能名字的文字显示大小", tType = "")
	private float skillNameSize;
	
	/**
	 * 寻路距离
	 */
	@JsonElement(name = "寻路距离", tType = "")
	private float range;
	
	/**
	 * 溅射作用类型0为不溅射1以 自身为中心的范围伤害2多个攻击目标3以被攻击方为中心的范围伤害
	 */
	@JsonElement(name = "溅射作用类型0为不溅射1以自身为中心的范围伤害2多个攻击目标3以被攻击方为中心的范围伤害", tType = "")
	private int effectType;
	
	/**
	 * 溅射范围角度
	 */
	@JsonElement(name = "溅射范围角度", tType = "")
	private int angle;
	
	/**
	 * 溅射作用范围0为不溅射，单目标
	 */
	@JsonElement(name = "溅射作用范围0为不溅射，单目标", tType = "")
	private int effectScale;
	
	/**
	 * 施法特效
	 */
	@JsonElement(name = "施法特效", tType = "")
	private String selfAnimation;
	
	/**
	 * 轨迹特效
	 */
	@JsonElement(name = "轨迹特效", tType = "")
	private String contrailAnimation;
	
	/**
	 * 轨迹半径地面法术作用半径
	 */
	@JsonElement(name = "轨迹半径地面法术作用半径", tType = "")
	private int radius;
	
	/**
	 * 飞行音效
	 */
	@JsonElement(name = "飞行音效", tType = "")
	private int contrailMusic;
	
	/**
	 * 技能效果1增益2伤害
	 */
	@JsonElement(name = "技能效果1增益2伤害", tType = "")
	private int buffOrHurt;
	
	/**
	 * 当前等级
	 */
	@JsonElement(name = "当前等级", tType = "")
	private int currentlv;
	
	/**
	 * 特效是否跟踪目标
	 */
	@JsonElement(name = "特效是否跟踪目标", tType = "")
	private int effectTracking;
	
	
	
	/**
	 * Implements the id accessor declared by JsonTemplate. It returns the field bound to the
	 * "magID" label.
	 */
	@Override
	public int getId(){
		return id;
	}
	

	public String getShowNameId() {
		return showNameId;
	}


	public String getDesc() {
		return desc;
	}


	public String getSkillPic() {
		return skillPic;
	}


	/**
	 * Cooldown in milliseconds according to its label; for example, 1500 is 1.5 seconds.
	 */
	public int getCDTime() {
		return CDTime;
	}


	/**
	 * By its label, 1 means a target must be found and 0 means none is needed; the int is returned
	 * unchecked.
	 */
	public int getIsFind() {
		return isFind;
	}


	/**
	 * For area skills, 1 takes the target as the base point and 0 takes the caster.
	 */
	public int getBasicPoint() {
		return basicPoint;
	}


	/**
	 * Returns the String tagged with the label for the display coordinates of the skill name text.
	 */
	public String getSkillIconName() {
		return skillIconName;
	}


	/**
	 * Bound to the level label; it is a separate field from the current-level value returned by
	 * getCurrentlv.
	 */
	public int getLv() {
		return Lv;
	}


	/**
	 * Profession codes from the label: 1 warrior, 2 mage, 3 Taoist, 4 monster, 5 divine beast, 6
	 * special ring.
	 */
	public int getProfession() {
		return profession;
	}


	public int getMpCost() {
		return mpCost;
	}


	public int getType() {
		return type;
	}


	public float getAttDistance() {
		return attDistance;
	}


	public float getChaseDistance() {
		return chaseDistance;
	}


	/**
	 * Target type codes: 1 single, 2 group, 3 summon, 4 passive skill.
	 */
	public int getTargetType() {
		return targetType;
	}


	/**
	 * Uses the same codes as getAttackTarget (1 enemy, 2 ally, 3 self), but this one applies to
	 * the skill's visual effect.
	 */
	public int getEffectTarget() {
		return effectTarget;
	}


	public int getAttackTarget() {
		return attackTarget;
	}


	/**
	 * Shape codes: 1 single target, 2 rectangle ahead, 3 sector ahead, 4 circle anywhere. Read it
	 * together with getShapeParameter.
	 */
	public int getAttShape() {
		return attShape;
	}


	/**
	 * Returned unparsed. By its label, a rectangle holds "width,length", a sector holds
	 * "radius,angle" and a circle holds "radius"; splitting the String is left to the caller.
	 */
	public String getShapeParameter() {
		return shapeParameter;
	}
	


	/**
	 * Number of targets that take damage when the skill is a group attack.
	 */
	public int getEffectNum() {
		return effectNum;
	}


	/**
	 * Returns the field's own array, so a caller's write changes this template. By the label, the
	 * pair is [type, multiplier/100]; for example, {2, 50} gives targets other than the current
	 * one 50/100 = 0.5 of the damage.
	 */
	public int[] getDamageType() {
		return damageType;
	}



	/**
	 * By the label, the pair is [multiplier/100, chance/100]; for example, {200, 25} means double
	 * damage with a 25/100 chance. It is null if never filled.
	 */
	public int[] getDamageProp() {
		return damageProp;
	}


	/**
	 * Damage codes: 1 physical, 2 magic, 3 Taoist, 0 no damage. Defense is chosen separately by
	 * getDefType.
	 */
	public int getAtkType() {
		return atkType;
	}


	/**
	 * Defense codes: 1 physical defense, 2 magic defense.
	 */
	public int getDefType() {
		return defType;
	}


	public int getActionDelay() {
		return actionDelay;
	}


	public String getAttackAction() {
		return attackAction;
	}


	public String getEffectObject() {
		return effectObject;
	}


	public int getEmissionpoint() {
		return emissionpoint;
	}


	/**
	 * Cast offset as x|y|z, where x is front/back, y is height and z is left/right. The array
	 * itself is returned.
	 */
	public int[] getPosition() {
		return position;
	}


	public int getEmissionDelayTime() {
		return emissionDelayTime;
	}


	public int getEmissiontLastTime() {
		return emissiontLastTime;
	}



	/**
	 * Shares the label used by selfAnimation (getSelfAnimation), but is a distinct field.
	 */
	public String getEffectname() {
		return effectname;
	}


	public int getEffectpoint() {
		return effectpoint;
	}


	public int getEffectDelayTime() {
		return effectDelayTime;
	}


	public int getSelfeffectLastTime() {
		return selfeffectLastTime;
	}


	/**
	 * Float offset in [x, y, z] order, returned as the field's own array.
	 */
	public float[] getEmissionPointOffset() {
		return emissionPointOffset;
	}


	public String getHitEffect() {
		return hitEffect;
	}


	public int getHitLastTime() {
		return hitLastTime;
	}


	public String getHitCritEffect() {
		return hitCritEffect;
	}


	public int getHitCritEffectLastTime() {
		return hitCritEffectLastTime;
	}


	public int getContrailSpeed() {
		return contrailSpeed;
	}


	public int getSelfMusic() {
		return selfMusic;
	}


	/**
	 * For flying skills, the distance from the target at which the projectile is destroyed.
	 */
	public float getDistroydistance() {
		return distroydistance;
	}


	/**
	 * Carries the same annotation name as desc (getDesc), but is stored in its own field.
	 */
	public String getDescId() {
		return descId;
	}


	public int getEffectLastTime() {
		return effectLastTime;
	}


	public int getIsNormalAttack() {
		return isNormalAttack;
	}


	/**
	 * 0 means the client controls effect display; 1 means the server does.
	 */
	public int getEffectsType() {
		return effectsType;
	}


	/**
	 * 1 is an active skill, 0 a passive one.
	 */
	public int getSkilltype() {
		return skilltype;
	}




	/**
	 * 1 includes special attributes such as crits and damage bonuses in the calculation; 0 leaves
	 * them out.
	 */
	public int getSpeicalProp() {
		return speicalProp;
	}


	public float getSkillNameSize() {
		return skillNameSize;
	}


	public float getRange() {
		return range;
	}


	/**
	 * Splash codes: 0 none, 1 area around the caster, 2 several targets, 3 area around the
	 * attacked unit.
	 */
	public int getEffectType() {
		return effectType;
	}


	public int getAngle() {
		return angle;
	}


	/**
	 * 0 means no splash, so only a single target is hit. It pairs with getAngle and getEffectType.
	 */
	public int getEffectScale() {
		return effectScale;
	}


	public String getSelfAnimation() {
		return selfAnimation;
	}


	public String getContrailAnimation() {
		return contrailAnimation;
	}


	public int getRadius() {
		return radius;
	}


	public int getContrailMusic() {
		return contrailMusic;
	}

	/**
	 * 1 is a buff, 2 is damage.
	 */
	public int getBuffOrHurt() {
		return buffOrHurt;
	}


	/**
	 * Bound to the current-level label, which is distinct from getLv.
	 */
	public int getCurrentlv() {
		return currentlv;
	}


	public int getEffectTracking() {
		return effectTracking;
	}


}
