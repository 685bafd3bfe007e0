/*
 * Wraps a Skill template with two timing deadlines, a cooldown end and an attack end. Both are
 * compared against Time.currTime. It also writes the skill's client-facing fields into a byte
 * array with DataOutputStream.
 */
package com.xy.world.skill;

import com.xy.def.SkillType;
import com.xy.world.player.Player;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jif.util.Time;

public class ActionSkill {

	protected Skill skill;// 技能模板设置
	/**
	 * -1 means no cooldown is set. Because isCDing tests currTime < endTime, it reads as not
	 * cooling whenever Time.currTime is 0 or more.
	 */
	protected int endTime = -1;// 结束当前cd的 tick时间
	/**
	 * Starts at 0 and is set by setAttctktime; isAttactkCd is true while Time.currTime is below
	 * it.
	 */
	protected int lastAttccktime;

	public ActionSkill(Skill skill) {

		if (skill == null) {
			throw new IllegalArgumentException();
		}
		this.skill = skill;
	}

	public boolean isCDing() {
		boolean b = false;
		// / 有 结束的 cd时间，并且还没结束呢。。
		if (Time.currTime < endTime) {
			b = true;
		}
		return b;
	}

	public boolean isAttactkCd() {
		boolean b = false;
		// / 有 结束的 cd时间，并且还没结束呢。。
		if (Time.currTime < lastAttccktime) {
			b = true;
		}
		return b;
	}

	public void setCoolTime(int cdTime) {
		// For example, with currTime 1000 and cdTime 3000, endTime becomes 4000, and isCDing stays
		// true until currTime reaches 4000.
		endTime = Time.currTime + cdTime;
	}

	public void resetCoolTime() {
		endTime = -1;
	}

	public int getId() {
		return skill.getId();
	}

	public int getGroupId() {
		return skill.getGroupId();
	}

	public int getLevel() {
		return skill.getLevel();
	}

	public int getDelayTime() {
		return skill.getActionDelay();
	}

	public Skill getSkill() {
		return skill;
	}

	public void setSkill(Skill skill) {
		this.skill = skill;
	}

	public String getSkillDesc(Player player) {
		String desc = skill.getDesc();

		return desc;
	}

	public void setAttctktime(int cd) {
		lastAttccktime = Time.currTime + cd;
	}

	/**
	 * The layout is UTF name, type byte and UTF description. Non-passive skills then add a canMove
	 * boolean, a float 0, a float CD time, a float angle and a byte -1. The reader must follow the
	 * same order.
	 */
	public byte[] toClientBytes(Player player) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(skill.getName());
			dos.writeByte(skill.getType().getValue());
			dos.writeUTF(getSkillDesc(player));
			if (skill.getType() != SkillType.PASSIVE) {
				dos.writeBoolean(skill.isCanMove());
				dos.writeFloat(0.0f);
				dos.writeFloat(skill.getCDTime());
				dos.writeFloat(skill.getAngle());
				dos.writeByte(-1);
			}
		} catch (IOException e) {
		}
		return baos.toByteArray();
	}
}
