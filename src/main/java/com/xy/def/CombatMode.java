package com.xy.def;

public enum CombatMode
{
	PEACE( 		(byte)0x0),//和平模式
	PK( 		(byte)0x1),//全体攻击
	GUILD( 		(byte)0x2),//行会攻击
	TEAM( 		(byte)0x3),//小组攻击
	KILL( 		(byte)0x4),//正当防卫
	;
	
	static CombatMode[] values;
	static{
		CombatMode[] ss = CombatMode.values();
		values = new CombatMode[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}
	
	private byte value;
	
	CombatMode(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Returns by position. Values equal ordinals 0..4, and anything else gives null.
	 */
	public static CombatMode getType(int type) {
		return type >= 0 && type < values.length ? values[type] : null;
	}
	
	
}
