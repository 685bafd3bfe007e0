/*
 * Contract that every buff meets: identity, timing, whether it survives death and revival, the
 * merge check, the value it grants a unit and how it is shown to clients. RND is a Random shared
 * through the interface, and BUFF_HIDE is a shared constant of 10000.
 */
package com.xy.world.buff;

import com.xy.def.BuffType;
import com.xy.net.SubData;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.GameObjectRef;

import java.util.Random;

public interface Buff {
	
	public static final Random RND = new Random();
	
	public static final int BUFF_HIDE = 10000;
	
	int getId();
	
	int getInstanceID();
	
	BuffType getBuffType();
	
	String getName();
	
	int getTime();
	
	String getDesc();
	
	int getEndTime();
	
	boolean isGood();
	
	boolean dispelable();
	
	boolean keepOnDie();
	
	boolean keepRelive();
	
	boolean isBattleRemove();
	
	GameObjectRef getSource();
	
	void setOwner(GameObjectRef ref);
	
	boolean needUpdate();
	
	boolean needMerge(Buff other);
	
	int getRealValue(CombatUnit unit);
	
	boolean outCombatValid();
	
	void setOutCombatValid(boolean valid);
	
	String getAnimation();
	String getBuffPic();
	void setEffectRate(int rate);
	int getBeatflyDis();
	
	public boolean isNotifySelf();
	public boolean isNotifyOther();
	void broardcast(boolean add);
	void sendBuff(CombatUnit unit, boolean add);
	
	public SubData serialize(CombatUnit unit);
}
