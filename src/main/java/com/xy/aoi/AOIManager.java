/*
 * Process-wide registry of AOI areas keyed by map instance id and of AOI entities keyed by entity
 * id, through which callers add, move, remove and visit entities by id alone. Each call resolves
 * the entity's area, directly for static entities and through its current grid otherwise, then
 * delegates to that area.
 */
package com.xy.aoi;

import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.world.obj.MapUnit;

import gnu.trove.map.hash.TIntObjectHashMap;

public class AOIManager {

	private static AOIManager instance;

	private TIntObjectHashMap<AOIArea> areas = new TIntObjectHashMap<>();
	private TIntObjectHashMap<AOIEntity> entities = new TIntObjectHashMap<>();
	
	public static AOIManager instance() {
		if(instance == null) {
			instance = new AOIManager();
		}
		return instance;
	}
	
	/**
	 * Rejects a second area for the same map instance and any non-positive size; grids are built
	 * before the area is registered.
	 */
	public AOIArea creatAOIArea(VMap map, int width, int height, int gridSize, AOICallback callback) {
		if(getAOIArea(map.getInstanceId()) != null) {
			throw new IllegalArgumentException();
		}
		
		if(width <= 0 || height <= 0 || gridSize <= 0) {
			throw new IllegalArgumentException();
		}
		
		AOIArea area = new AOIArea(map, width, height, gridSize, callback);
		area.buildAllGrid();
		areas.put(map.getInstanceId(), area);
		return area;
	}
	
	/**
	 * Ids must be unique. Bounds are inclusive, so x equal to the width is accepted; out-of-range
	 * input is logged with the unit's details before the exception. The entity is registered only
	 * after the area accepts it.
	 */
	public void addEntity(int entityId, int areaId, Vector2f position, MapUnit mapUnit) {
		if(entities.get(entityId) != null) {
			throw new IllegalArgumentException();
		}
		
		if(position.x < 0 || position.y < 0) {
			throw new IllegalArgumentException();
		}
		
		AOIArea area = getAOIArea(areaId);
		if(area == null) {
			throw new IllegalArgumentException();
		}
		
		if((position.x < 0 || position.x > area.getWidth())
				|| (position.y < 0 || position.y > area.getHeight())) {
			SLog.error("error data:type:" +mapUnit.getType()+ " id:" +mapUnit.getId()+ " instanceId:" +entityId+ " name:" +mapUnit.name);
			throw new IllegalArgumentException();
		}
		
		AOIEntity entity  = new AOIEntity(entityId, position, mapUnit);
		area.addEntity(entity);

		entities.put(entityId, entity);
		
		mapUnit.setAOIEntity(entity);
	}
	
	/**
	 * Unknown ids are ignored, so a second removal does nothing; the id is dropped only after the
	 * area removal returns.
	 */
	public void removeEntity(int entityId, boolean isForced) {
		AOIEntity entity = entities.get(entityId);
		if(entity == null) {
			return;
		}
		
		if(entity.isStatic()) {
			entity.getArea().removeEntity(entity, isForced);
		}else{
			entity.getGrid().getArea().removeEntity(entity, isForced);
		}
		
		entities.remove(entityId);
	}

	public void moveEntity(int entityId, Vector2f position) {
		AOIEntity entity = entities.get(entityId);
		if(entity == null) {
			return;
		}

		if(entity.isStatic()) {
			entity.getArea().entityMoved(entity, position);
		}else{
			entity.getGrid().getArea().entityMoved(entity, position);
		}
	}
	
	public MapUnit visit(int entityId, AOIVisitor visitor) {
		AOIEntity entity = entities.get(entityId);
		AOIEntity ret = null;
		if(entity != null) {
			if(entity.isStatic()) {
				ret = entity.getArea().visit(entity, visitor);
			}else {
				ret = entity.getGrid().getArea().visit(entity, visitor);
			}
		}
		
		// Returns the map unit where the visitor stopped, or null for an unknown id or a full
		// walk.
		return ret == null? null: ret.getMapUnit();
	}
	
	public AOIArea getAOIArea(int areaId) {
		return areas.get(areaId);
	}

}
