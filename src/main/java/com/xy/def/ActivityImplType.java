/*
 * Maps each activity kind to a fully qualified class name string, and several kinds share the same
 * class. The constants are declared in the same order as ActivityType's first eleven, so their
 * positions line up.
 */
package com.xy.def;

public enum ActivityImplType {
	none(""),
	ShabokActivityImpl("com.xy.activity.impl.ShabokActivityImpl"), 	
	warringPeriodsActivityImpl("com.xy.activity.impl.HeroOfDeerActivityimpl"), //鹿中求鼎
	wishingTreeActivityImpl("com.xy.activity.impl.ExchangeActivityImpl"),
	payWelfareActivityImpl("com.xy.activity.impl.ExchangeActivityImpl"),
	payRewardActivityImpl("com.xy.activity.impl.ExchangeActivityImpl"),
	LevelUpActivitylmpl("com.xy.activity.impl.LevelUpActivitylmpl"),
	scrambleExpActivityImpl("com.xy.activity.impl.ScrambleActivityImpl"),
	monsterSiegeActivityImpl("com.xy.activity.impl.ScrambleActivityImpl"),
	scrambleBossActivityImpl("com.xy.activity.impl.ScrambleActivityImpl"),
	EverydayActivityImpl("com.xy.activity.impl.EverydayActivityImpl");
	
	
	private String impl;

	ActivityImplType(String impl) {
		this.impl = impl;
	}

	public String getImpl() {
		return impl;
	}

	/**
	 * Enum constants are shared singletons, so this changes the name for every user of the
	 * constant in the JVM.
	 */
	public void setImpl(String impl) {
		this.impl = impl;
	}
	
	/**
	 * Matches by declaration position, e.g. getType(1) gives ShabokActivityImpl, and any id
	 * outside 0..10 returns null.
	 */
	public static ActivityImplType getType(int id)
	{
		ActivityImplType[] values = ActivityImplType.values();
		for (int i=0; i<values.length; i++)
			if (values[i].ordinal() == id)
				return values[i];
		return null;
	}
}
