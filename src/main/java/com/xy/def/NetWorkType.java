/*
 * Client network states with byte values equal to positions 0..3. getName(int) resolves a code
 * through getType and then maps the result to a short lowercase name.
 */
package com.xy.def;

public enum NetWorkType {
	NONE(				(byte)0x0),
	MOBILE(			(byte)0x1),//移动网络 gprs
	WIFI(   			(byte)0x2),//无线
	NETWORKCUTDOWN(	(byte)0x3),//断网
	;
	

	static NetWorkType[] values;
	static{
		NetWorkType[] nwt = NetWorkType.values();
		values = new NetWorkType[nwt.length];
		System.arraycopy(nwt, 0, values, 0, nwt.length);
	}
	
	private byte value;
	
	private NetWorkType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
	
	public static NetWorkType getType(int type)
	{
		return values[type];
	}
	
	public static String getName(int type)
	{
		return getName(getType(type));
	}
	
	public static String getName(NetWorkType type)
	{
		// Only MOBILE and WIFI replace this initial name, so NONE and NETWORKCUTDOWN return it
		// unchanged; a null type throws NullPointerException at the switch.
		String name="";
		
		switch(type)
		{
		case MOBILE:
			name="mobile";
			break;
		case WIFI:
			name="wifi";
			break;
		default:
			break;
		}
		
		return name;
	}
}
