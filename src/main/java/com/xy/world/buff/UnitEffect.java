/*
 * effect and unEffect each receive the CombatUnit whose state the implementor changes.
 */
package com.xy.world.buff;

import com.xy.world.obj.CombatUnit;

/**
 * 用来给玩家生物对象添加与删除效果者的接口.
 */
public interface UnitEffect {
	public void effect(CombatUnit unit);
	public void unEffect(CombatUnit unit);
}
