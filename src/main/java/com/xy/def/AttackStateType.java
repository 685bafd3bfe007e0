/*
 * Attack status effects with short codes 0 and 2..7, leaving code 1 unused; lookup scans the
 * constants linearly by code.
 */
package com.xy.def;

public enum AttackStateType
{
	NULL(    						(short)0x0), 
	MAGICSHIELD(    				(short)0x2),// 魔法盾
	POISONING(    					(short)0x3),//中毒
	INVISIBLE(    					(short)0x4),// 隐身
	INVINCIBLE(    					(short)0x5),//无敌
	PARALYSIS(    					(short)0x6),// 麻痹
	COLLICOMP(    					(short)0x7),// 冰冻	
	;

	
	
	
	private short value;

	AttackStateType(short value)
	{
		this.value = value;
	}

	public short getvalue()
	{
		return value;
	}

	/**
	 * Mutates the shared constant, which also changes what getAttackStateType matches.
	 */
	public void setValue(short value)
	{
		this.value = value;
	}
	
	/**
	 * Returns null when no constant has the code, e.g. 1 or 8.
	 */
	public static AttackStateType getAttackStateType(short id)
	{
		AttackStateType[] values = AttackStateType.values();
		for (int i=0; i<values.length; i++)
			if (values[i].value == id)
				return values[i];
		return null;
	}
}
