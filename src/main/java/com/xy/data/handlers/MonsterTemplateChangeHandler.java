/*
 * Pushes changed monster data onto monsters already placed on maps. When flagged, execute runs
 * reloadMonsters, which walks each spawn template, finds its map and visits every monster there.
 * Monsters whose spawn id matches the template get level, HP, speed, radius, name and respawn time
 * from the linked attribute template, and a new birth point.
 */
package com.xy.data.handlers;

import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.log.LogDecorator;
import com.xy.map.VMap;
import com.xy.service.MapService;
import com.xy.template.MonsterattTemplate;
import com.xy.template.MonsterbornTemplate;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import jif.service.ServiceContainer;

/**
 * 怪物模板更新处理器
 */
public class MonsterTemplateChangeHandler implements TemplateChangeHandler {

	private LogDecorator log = new LogDecorator(MonsterTemplateChangeHandler.class);

	private boolean isActive = false;

	@Override
	public boolean execute() {
		if (isActive) {
			reloadMonsters();
			isActive = false;
			return true;
		}
		return false;
	}

	public void reloadMonsters() {
		log.info("[reloadMonsters]start");
		final MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		final TIntObjectHashMap<MonsterbornTemplate> mbts = (TIntObjectHashMap<MonsterbornTemplate>) DataService.instance.getTemplateAll(MonsterbornTemplate.class);
		final TIntObjectHashMap<MonsterattTemplate> mats = (TIntObjectHashMap<MonsterattTemplate>) DataService.instance.getTemplateAll(MonsterattTemplate.class);
		for (MonsterbornTemplate mbt : mbts.valueCollection()) {
			final VMap map = mapService.getMap(mbt.getMapId());
			if (map == null) {// 地图数据有问题
				continue;
			}
			map.visitMapObjByType(GameObjectType.MONSTER, new TObjectProcedure<MapUnit>() {
				@Override
				public boolean execute(MapUnit unit) {
					final Monster monster = (Monster) unit;
					// The attribute template is found through the spawn template's monster info
					// id, so all monsters from one spawn take the same values.
					final MonsterattTemplate mat = mats.get(mbt.getMonsterInfoId());
					if (monster.getMbtId() == mbt.getId()) {
						monster.setLevel(mat.getLevels());
						monster.setMaxHp(mat.getHp());
						monster.setMoveSpeed(mat.getMoveSpeed());
						monster.setRadius(mat.getModelradius());
						// Runs after level, max HP and move speed are set, so the refresh works
						// from the new values.
						monster.refreshProperties(false);
						monster.setRefreshTime(mbt.getRefreshTime());
						monster.setMoveSpeed(mat.getMoveSpeed());
						// randomPos returns a two-element array; element 0 becomes bornX and
						// element 1 bornZ, so each reload picks a new birth point.
						int[] ss = monster.randomPos();
						monster.bornX = ss[0];
						monster.bornZ = ss[1];
						monster.setName(mat.getName());
						monster.setRvoPass(monster.getRvoPass());
					}
					// Returning true keeps the Trove visit going over the remaining monsters;
					// false would stop it early.
					return true;
				}
			});

		}
		log.info("[reloadMonsters]end");
	}

	@Override
	public boolean isActive() {
		return this.isActive;
	}

	@Override
	public void setActive(boolean active) {
		this.isActive = active;
	}

}
