package com.xy.world.ai.tree.common;

public enum EConditionMode 
{
	/**是否看见敌人*/
	IsSeeEnemy		,
	/**是否生命值低*/
	IsHealthLow		,
	/**敌人是否死亡*/
	IsEnemyDead		,
	;
}
