/*
 * Character jobs, each a gender and class pair, with byte values equal to positions 0..6. getType
 * indexes a cached copy of values(), and toString gives a display label.
 */
package com.xy.def;

public enum JobType
{
	NONE(         (byte)0x0),
	Male_warrior(  (byte)0x1),
	Female_warrior(  (byte)0x2),
	Male_Magic(    (byte)0x3),
	Female_Magic(   (byte)0x4),
	Male_Taoist(    (byte)0x5),
	Female_Taoist(    (byte)0x6),
	;
	
	static JobType[] values;
	static{
		JobType[] ss = JobType.values();
		values = new JobType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}
	
	private byte value;
	
	JobType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static JobType getType(int type) {
		return values[type];
	}

	/**
	 * Because toString is overridden, string concatenation and logging show the label and not the
	 * constant name; use name() for that. NONE falls to default and prints the unknown label with
	 * value 0.
	 */
	@Override
	public String toString() {
		
		switch (value) {
		case 0x01:
			return "男战士";
		case 0x02:
			return "女战士";
		case 0x03:
			return "男法师";
		case 0x04:
			return "女法师";
		case 0x05:
			return "男道士";
		case 0x06:
			return "女道士";

		default:
			return "未知value="+value;
		}
	}

	
	
}
