/*
 * Int ids handed out in blocks of NEXT_COUNT above unitId.
 */
package com.xy.id;

public class UnitId implements IntIdGenerator {

	// 玩家编号
	public static final int PLAYER_INSTANCEID = 1;

	// 装备编号
	public static final int EQUIP_INSTANCEID = 2;

	// 单元ID每次增加的数量
	public static final int NEXT_COUNT = 10;

	private int id = 0;

	// 单元ID
	private int unitId = 0;

	// 当前ID
	private int currentId = 0;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
		this.currentId = unitId;
	}

	public int getUnitId() {
		return this.unitId;
	}

	@Override
	public int next() {
		// After setUnitId(5), next() raises unitId to 15 and returns 6, then 7 through 15;
		// reaching 15 raises it to 25.
		if (currentId >= unitId) {
			unitId += NEXT_COUNT;
		}

		currentId++;

		return currentId;
	}
}
