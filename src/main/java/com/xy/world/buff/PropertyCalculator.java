/*
 * Holds a unit's combat attributes in an int array indexed by the ATTR_ constants, along with
 * immunity flags and speed values. Callers fill battleAttr with flat values, then call
 * enhancePercent to apply the percentage attributes to the attributes they scale. rate2AttrType
 * gives the same rate-to-target mapping for a single index.
 */
package com.xy.world.buff;

import com.xy.world.obj.CombatUnit;

public class PropertyCalculator {
	public static final int ATTR_HPMAX = 1;
	public static final int ATTR_HP = 2;
	public static final int ATTR_MPMAX = 3;
	public static final int ATTR_MP = 4;
	
	public static final int ATTR_DC_MIN = 5;
	public static final int ATTR_DC_MAX = 6;
	public static final int ATTR_AC_MIN = 7;
	public static final int ATTR_AC_MAX = 8;
	public static final int ATTR_MC_MIN = 9;
	public static final int ATTR_MC_MAX = 10;
	public static final int ATTR_MAC_MIN = 11;
	public static final int ATTR_MAC_MAX = 12;
	public static final int ATTR_SC_MIN = 13;
	public static final int ATTR_SC_MAX = 14;
	
	public static final int ATTR_HIT = 15;
	public static final int ATTR_DEX = 16;
	public static final int ATTR_LUCK = 17;
	public static final int ATTR_CURSE = 18;
	public static final int ATTR_MAGIC_HIT = 19;
	public static final int ATTR_MAGIC_DEX = 20;
	public static final int ATTR_POISON_DEX = 21;
	
	public static final int ATTR_HP_RECOVER = 22;
	public static final int ATTR_MP_RECOVER = 23;
	public static final int ATTR_ATK_SPEED = 24;
	public static final int ATTR_MOVE_SPEED = 25;
	public static final int ATTR_CRIT = 26;
	
	public static final int ATTR_HP_RATE = 27;
	public static final int ATTR_MP_RATE = 28;
	public static final int ATTR_DC_RATE = 29;
	public static final int ATTR_AC_RATE = 30;
	public static final int ATTR_MC_RATE = 31;
	public static final int ATTR_MAC_RATE = 32;
	public static final int ATTR_SC_RATE = 33;
	public static final int ATTR_ATK_SPEED_RATE = 34;
	public static final int ATTR_MOVE_SPEED_RATE = 35;
	public static final int ATTR_HP_RECOVER_RATE = 36;
	public static final int ATTR_MP_RECOVER_RATE = 37;
	public static final int ATTR_DAMAGE_RATE = 38;
	public static final int ATTR_DAMAGE_ANTI_RATE = 39;
	public static final int ATTR_MAX_SIZE = 40; //属性类型替换为上面的最大值+1;
	
	/**
	 * Sized ATTR_MAX_SIZE so each constant is used directly as an index; slot 0 is never named.
	 */
	public int[] battleAttr;
	public int curValue = 0;
	public int curValueRate = 0;
	public boolean immPoisoning = false;
	public boolean immSlow = false;
	public boolean immStop = false;
	public boolean immBlindness = false;
	public boolean immStun = false;
	public boolean immFrozen = false;
	public boolean immBack = false;
	public boolean immSheep = false;
	public boolean immDumb = false;
	public boolean immTaunt = false;
	public boolean immShift = false;
	public float speed;
	public float speedRatio = 1.0f;
	public CombatUnit unit;

	public PropertyCalculator(CombatUnit c) {
		battleAttr = new int[ATTR_MAX_SIZE];
		unit = c;
		// initUnit is called from the constructor, so a subclass override runs before that
		// subclass's own field initializers.
		initUnit(c);
	}
	
	public void initUnit(CombatUnit unit)
	{
		
	}

	public void enhancePercent() { // 最後狀算概率加成
		// Only positive rates are applied, so a zero or negative rate leaves its target untouched;
		// only the MAX bounds of DC, AC, MC, MAC and SC are raised, not the MIN ones.
		if (this.battleAttr[ATTR_HP_RATE] > 0) {
			enhancePercent(ATTR_HP_RATE, ATTR_HPMAX);
		}
		if (this.battleAttr[ATTR_MP_RATE] > 0) {
			enhancePercent(ATTR_MP_RATE, ATTR_MPMAX);
		}
		if (this.battleAttr[ATTR_DC_RATE] > 0) {
			enhancePercent(ATTR_DC_RATE, ATTR_DC_MAX);
		}
		if (this.battleAttr[ATTR_AC_RATE] > 0) {
			enhancePercent(ATTR_AC_RATE, ATTR_AC_MAX);
		}
		if (this.battleAttr[ATTR_MC_RATE] > 0) {
			enhancePercent(ATTR_MC_RATE, ATTR_MC_MAX);
		}
		if (this.battleAttr[ATTR_MAC_RATE] > 0) {
			enhancePercent(ATTR_MAC_RATE, ATTR_MAC_MAX);
		}
		if (this.battleAttr[ATTR_SC_RATE] > 0) {
			enhancePercent(ATTR_SC_RATE, ATTR_SC_MAX);
		}
	}
	
	private void enhancePercent(int percentAttr, int targetAttr)
	{
		int v = this.battleAttr[percentAttr];
		// The rate is a whole percentage: rate 20 on HPMAX 1000 gives 20 × 10.0 = 200, so HPMAX
		// becomes 1200; the compound assignment truncates the float back to int.
		v *= this.battleAttr[targetAttr] / 100.0f;
		battleAttr[targetAttr] += v;
	}

	/**
	 * Maps a rate index to the attribute it scales, the same pairs enhancePercent uses; any other
	 * index returns -1.
	 */
	public static int rate2AttrType(int rateType) {
		int attr = -1;
		switch (rateType) {
		case PropertyCalculator.ATTR_HP_RATE:
			attr = PropertyCalculator.ATTR_HPMAX;
			break;
		case PropertyCalculator.ATTR_MP_RATE:
			attr = PropertyCalculator.ATTR_MPMAX;
			break;
		case PropertyCalculator.ATTR_DC_RATE:
			attr = PropertyCalculator.ATTR_DC_MAX;
			break;
		case PropertyCalculator.ATTR_AC_RATE:
			attr = PropertyCalculator.ATTR_AC_MAX;
			break;
		case PropertyCalculator.ATTR_MC_RATE:
			attr = PropertyCalculator.ATTR_MC_MAX;
			break;
		case PropertyCalculator.ATTR_MAC_RATE:
			attr = PropertyCalculator.ATTR_MAC_MAX;
			break;
		case PropertyCalculator.ATTR_SC_RATE:
			attr = PropertyCalculator.ATTR_SC_MAX;
			break;
		}
		return attr;
	}
}
