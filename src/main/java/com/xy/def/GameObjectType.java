/*
 * Game object kinds with byte values equal to their positions 0x0..0xa, looked up by indexing a
 * cached copy of values().
 */
package com.xy.def;

public enum GameObjectType
{
	NONE(   			(byte)0x0),
	PLAYER(     	(byte)0x1),
	MONSTER(     	(byte)0x2),
	NPC(    			(byte)0x3),
	ITEM(    			(byte)0x4),
	MAP(    			(byte)0x5),
	SUMMON(    		(byte)0x6),			// 宠物、召唤物
	TRANSFER(  		(byte)0x7),
	RELIVEPOINT( 	(byte)0x8),
	OUTLINE_PLAYER( (byte)0x9),
	FIRE_WALL( 	(byte)0xa),
	;
	
	static GameObjectType[] values;
	static{
		GameObjectType[] ss = GameObjectType.values();
		values = new GameObjectType[ss.length];
		System.arraycopy(ss, 0, values, 0, ss.length);
	}
	
	private byte value;
	
	GameObjectType(byte value){
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * An argument outside 0..10 throws ArrayIndexOutOfBoundsException; there is no null or default
	 * result.
	 */
	public static GameObjectType getType(int type) {
		return values[type];
	}	
}
