/*
 * Tracks the map units known to a player: allUnits holds every unit, and units holds the combat
 * units actually shown. When the shared static checkMultOneScreen is on, shown combat units are
 * capped at maxCount (30), and removing one refills the gap from allUnits. While the flag is off,
 * as it is by default, canSee, contains and canAdd all return true.
 */
package com.xy.world.player;

import com.xy.net.CqPacket;
import com.xy.util.TIntObjectHashMapEx;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.MapUnit;

import gnu.trove.procedure.TObjectProcedure;

/**
 * 显示的战斗单位列表
 * 
 * 
 */
public class ViewList
{
	static boolean checkMultOneScreen = false;
	/**
	 * 考虑到观察者要看到附近的怪物 所有单位
	 */
	TIntObjectHashMapEx<MapUnit> allUnits = new TIntObjectHashMapEx<MapUnit>();
	/**
	 * 基于战斗单位需要战斗动画的表现， 眼里的单位才是有效的单位
	 */
	TIntObjectHashMapEx<MapUnit> units = new TIntObjectHashMapEx<MapUnit>();

	Player player;

	final static int maxCount = 30;

	class FindShowCount
		implements TObjectProcedure<MapUnit>
	{
		int count;
		int calc;
		Player player;

		FindShowCount(Player player)
		{
			this.player = player;
		}

		/**
		 * Always returns true, so the walk covers every unit, but units are skipped once calc
		 * reaches count. A combat unit is added only if it is not already shown, and it is then
		 * sent to the player in packet 3025.
		 */
		public boolean execute(MapUnit unit)
		{
			if (calc < count)
			{
				if (unit instanceof CombatUnit)
				{
					if (!ViewList.this.units.contains(unit.getInstanceId()))
					{
						ViewList.this.units.put(unit.getInstanceId(), unit);

						CqPacket resp = new CqPacket((short) 3025);
						resp.put("unit", unit.serialize());
						player.send(resp);
						calc++;
					}
				}
			}
			return true;
		}
	}

	FindShowCount fsc;

	public ViewList(Player player)
	{
		this.player = player;
		fsc = new FindShowCount(player);
	}

	/**
	 * @param unit
	 * @return 判断指定单位是否对自己可见
	 */
	public boolean canSee(MapUnit unit)
	{
		if (checkMultOneScreen == false)
		{
			return true;
		}

		if (unit instanceof CombatUnit)
		{
			return units.contains(unit.getInstanceId());
		}
		else
		{
			return true;
		}
	}

	public boolean addUnit(MapUnit unit)
	{
		allUnits.put(unit.getInstanceId(), unit);
		if (canAdd(unit))
		{
			if (unit instanceof CombatUnit)
			{
				units.put(unit.getInstanceId(), unit);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public void clear()
	{
		allUnits.clear();
		units.clear();
	}

	/**
	 * 移除单位需要遍历补齐逻辑有一定耗时
	 * 
	 * @param unit
	 */
	public void removeUnit(MapUnit unit)
	{
		allUnits.remove(unit.getInstanceId());
		if (units.contains(unit.getInstanceId()))
		{
			units.remove(unit.getInstanceId());

			if (unit instanceof CombatUnit)
			{
				// For example, when one of 30 shown units is removed, 29 remain, so count is 1 and
				// the first unshown combat unit found is added. With the flag off, units may
				// exceed 30, count is not positive and no refill happens.
				int count = maxCount - units.size();
				if (count > 0)
				{
					// The single FindShowCount is reused, so count and calc are reset before every
					// walk.
					fsc.count = count;
					fsc.calc = 0;
					allUnits.forEachValue(fsc);
				}
			}
		}
	}

	public boolean contains(MapUnit unit)
	{
		if (checkMultOneScreen)
		{
			return units.contains(unit.getInstanceId());
		}
		return true;
	}
	
	public boolean canAdd(MapUnit unit)
	{
		if (!checkMultOneScreen)
		{
			return true;
		}

		if (units.size() >= maxCount)
		{
			return false;
		}

		return true;
	}
}
