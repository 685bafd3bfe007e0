/*
 * Rewrites existing skills in place from the current magic templates when flagged. execute runs
 * reInitSkills once per setActive(true) and then clears the flag. For each magic template,
 * reInitSkills takes the skill with the same id and the attack template stored under that id, then
 * copies fields from both onto the skill object. Because the objects are changed rather than
 * replaced, code already holding a skill sees the new values.
 */
package com.xy.data.handlers;

import com.xy.data.DataService;
import com.xy.def.SkillShapeType;
import com.xy.def.SkillTargetType;
import com.xy.def.SkillType;
import com.xy.log.LogDecorator;
import com.xy.service.SkillService;
import com.xy.template.MagicTemplate;
import com.xy.template.MagicattTemplate;
import com.xy.world.skill.Skill;
import com.xy.world.skill.SkillEx;

import gnu.trove.map.hash.TIntObjectHashMap;

import jif.service.ServiceContainer;

public class MagicTemplateChangeHandler implements TemplateChangeHandler {

	private LogDecorator log = new LogDecorator(MagicTemplateChangeHandler.class);

	private boolean isActive = false;

	private MagicTemplateChangeHandler() {

	}

	@Override
	public boolean execute() {
		if (isActive) {
			reInitSkills();
			isActive = false;
			return true;
		}
		return false;
	}

	/**
	 * Creates no skills: the skill service must already hold a SkillEx for every magic template
	 * id, and a MagicattTemplate must exist under the same id, or the cast or the first field read
	 * fails.
	 */
	public void reInitSkills() {
		final SkillService ss = ServiceContainer.getDefault().get(SkillService.class);
		final TIntObjectHashMap<MagicTemplate> mts = (TIntObjectHashMap<MagicTemplate>) DataService.instance.getTemplateAll(MagicTemplate.class);

		log.info("[reInitSkills]start");
		for (MagicTemplate mt : mts.valueCollection()) {
			final Skill skill = ss.getSkill(mt.getId());
			// The cast assumes getSkill returns the SkillEx implementation; any other Skill type
			// throws ClassCastException and stops the loop.
			final SkillEx skillex = (SkillEx) skill;
			final MagicattTemplate mct = (MagicattTemplate) DataService.instance.getTemplate(MagicattTemplate.class, mt.getId());

			// Fields come from both templates: mt supplies group id, level, damage value, rate, MP
			// cost, need level, buff, summon and repel data, while mct supplies name, targeting,
			// distances, shape, timing and animation fields.
			skillex.setGroupId(mt.getMagID());
			skillex.setName(mct.getShowNameId());
			skillex.setLevel(mt.getLevel());
			skillex.setProfession(mct.getProfession());
			// Raw template codes for target type, attack target and attack shape go through the
			// SkillType, SkillTargetType and SkillShapeType getType lookups before being stored.
			skillex.setTargetType(SkillType.getType(mct.getTargetType()));
			skillex.setAttDistance(mct.getAttDistance());
			skillex.setChaseDistance(mct.getChaseDistance());
			skillex.setEffectLastTime(mct.getEffectLastTime());

			skillex.setSelfeffectLastTime(mct.getSelfeffectLastTime());
			skillex.setEffectTarget(SkillTargetType.getType(mct.getAttackTarget()));
			skillex.setEffectObject(mct.getEffectObject());
			skillex.setEffectType(mct.getEffectType());
			skillex.setAngle(mct.getAngle());
			skillex.setEffectScale(mct.getEffectScale());
			skillex.setEffectNum(mct.getEffectNum());
			skillex.setDamageType(mct.getDamageType());
			skillex.setDamageProp(mct.getDamageProp());
			skillex.setSelfAnimation(mct.getSelfAnimation());
			skillex.setRadius(mct.getRadius());
			skillex.setHitAnimation(mct.getHitEffect());
			skillex.setPosition(mct.getPosition());
			skillex.setContrailSpeed(mct.getContrailSpeed());
			skillex.setAttackAction(mct.getAttackAction());

			skillex.setDesc(mct.getDesc());
			skillex.setIsFind(mct.getIsFind());
			skillex.setAttShape(SkillShapeType.getType(mct.getAttShape()));
			skillex.setAtkType(mct.getAtkType());
			skillex.setDefType(mct.getDefType());
			skillex.setActionDelay(mct.getActionDelay());
			skillex.setBuffOrHurt(mct.getBuffOrHurt());
			skillex.setCDTime(mct.getCDTime());
			skillex.setSpeicalProp(mct.getSpeicalProp());
			skillex.setDamageValue(mt.getDamageValue());
			skillex.setRate(mt.getRate());

			skillex.setMpCost(mt.getMpCost());
			skillex.setNeedLevel(mt.getNeedLevel());
			skillex.setBuffEffects(mt.getBuffEffects());
			skillex.setSummonId(mt.getSummonId());
			skillex.setBuffProb(mt.getBuffProb());
			skillex.setMagiceffect(mt.getMagiceffect());

			skillex.setCollideDis(mt.getRepeldistance());
			// Shape parameters are replaced only when present; a null value leaves the skill's
			// previous array in place.
			if (mct.getShapeParameter() != null) {
				// A value such as "1.5,2" becomes {1.5f, 2.0f}; a non-numeric entry throws
				// NumberFormatException, which ends the loop and leaves later skills unchanged.
				final String[] strvalue = mct.getShapeParameter().split(",");
				final float[] value = new float[strvalue.length];
				for (int i = 0; i < strvalue.length; i++) {
					final float v = Float.valueOf(strvalue[i]);
					value[i] = v;
				}
				skillex.setShapeParameter(value);
			}
			skillex.setBasicPoin(mct.getBasicPoint());
		}
		log.info("[reInitSkills]end");
	}

	@Override
	public boolean isActive() {
		return this.isActive;
	}

	@Override
	public void setActive(boolean active) {
		this.isActive = active;
	}
}
