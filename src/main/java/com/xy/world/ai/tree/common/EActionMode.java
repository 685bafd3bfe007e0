package com.xy.world.ai.tree.common;

public enum EActionMode 
{
	/** 攻击目标*/
	Attack 		,
	/** 寻找目标*/
	Patrol 		,
	/** 逃离目标*/
	Runaway 	,
	;
}
