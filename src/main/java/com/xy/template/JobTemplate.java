/*
 * Read-only character class row combining display assets, such as icons, head images and models,
 * with the skill lists used for auxiliary, single-target and group auto-combat. Each field is
 * bound to its Chinese label by @JsonElement and read through a getter, and the class itself never
 * assigns a field.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class JobTemplate extends JsonTemplate {

	@JsonElement(name = "id", tType = "")
	private int id;
	@JsonElement(name = "职业名称", tType = "")
	private String name;
	@JsonElement(name = "职业图标", tType = "")
	private String pic;
	/**
	 * Per the label, sex is 0 for male and 1 for female.
	 */
	@JsonElement(name = "性别0男1女", tType = "")
	private int sex;
	@JsonElement(name = "职业", tType = "")
	private int job;
	@JsonElement(name = "职业头像", tType = "")
	private String head;
	@JsonElement(name = "路径", tType = "")
	private String headPath;
	@JsonElement(name = "职业标志", tType = "")
	private String icon;
	@JsonElement(name = "模型ID", tType = "")
	private int modelID;
	@JsonElement(name = "队伍头像", tType = "")
	private String team_head;
	/**
	 * These three arrays hold the auxiliary, single-target and group skill lists, and each getter
	 * returns the stored array itself, so a caller's edits reach every later reader.
	 */
	@JsonElement(name = "辅助战斗技能", tType = "")
	private int[] auxiliaryskills;
	@JsonElement(name = "挂机单体技能", tType = "")
	private int[] monomerskills;
	@JsonElement(name = "挂机群体技能", tType = "")
	private int[] groupsklls;
	@JsonElement(name = "创建角色界面模型", tType = "")
	private String createmodel;
	@JsonElement(name = "单体技能ICON", tType = "")
	private String monomerskillsicon;
	/**
	 * ssicon holds the group skill icon, the counterpart of monomerskillsicon.
	 */
	@JsonElement(name = "群体技能icon", tType = "")
	private String ssicon;
	
	
	
	@Override
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
	public int getSex() {
		return sex;
	}
	public int getJob() {
		return job;
	}
	public String getHead() {
		return head;
	}
	public String getHeadPath() {
		return headPath;
	}
	public String getIcon() {
		return icon;
	}
	public int getModelID() {
		return modelID;
	}
	public String getTeam_head() {
		return team_head;
	}
	public int[] getAuxiliaryskills() {
		return auxiliaryskills;
	}
	public int[] getMonomerskills() {
		return monomerskills;
	}
	public int[] getGroupsklls() {
		return groupsklls;
	}
	public String getCreatemodel() {
		return createmodel;
	}
	public String getMonomerskillsicon() {
		return monomerskillsicon;
	}
	public String getSsicon() {
		return ssicon;
	}
}
