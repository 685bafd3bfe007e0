/*
 * Holds one map unit's place in an area-of-interest index: its id, a 2D position whose y serves as
 * the world z axis, its current cell and area, and next/prev links. Whether it is static is
 * decided once in the constructor from the map unit's type and never changes afterwards. AOIArea
 * keeps static entities out of cells. The Component methods return fixed values.
 */
package com.xy.aoi;

import com.xy.math.Vector2f;
import com.xy.world.obj.Component;
import com.xy.world.obj.Creature;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.TransferUnit;

public class AOIEntity implements Component {

    private int id;
    private Vector2f position;

    protected AOIGrid grid;

    private MapUnit mapUnit;

    private boolean isStatic;
    private AOIArea area;
    public AOIArea getArea() {
		return area;
	}

	public void setArea(AOIArea tempArea) {
		this.area = tempArea;
	}

	/**
	 * Neighbour links; nothing in this class reads or sets them.
	 */
	protected AOIEntity next;
    protected AOIEntity prev;

    public AOIEntity(int id, Vector2f position, MapUnit mapUnit) {
        super();
        this.id = id;
        // A new vector is built from the argument, so the entity does not share the caller's
        // object.
        this.position = new Vector2f(position);
        this.mapUnit = mapUnit;
        
        // Only a Creature or a TransferUnit can be static; any other unit type is non-static.
        if(mapUnit instanceof Creature)
        {
        	Creature c  = (Creature)mapUnit;
        	isStatic = c.isStatic();
        } 
        else if(mapUnit instanceof TransferUnit)
        {
        	TransferUnit c  = (TransferUnit)mapUnit;
        	isStatic = c.isStatic();
        }
        else
        {
        	isStatic = false;
        }
    }

    public boolean isStatic() {
        return isStatic;
    }
    public int getId() {
        return id;
    }

    public void setGrid(AOIGrid grid) {
        this.grid = grid;
    }
    public AOIGrid getGrid() {
        return grid;
    }
    public MapUnit getMapUnit()
    {
    	return mapUnit;
    }
    public float getX() {
        return position.x;
    }

    public float getZ() {
        // Returns the vector's y, matching AOIArea's use of y as the row axis.
        return position.y;
    }

    public Vector2f getPosition() {
        return position;
    }

    public void setPosition(Vector2f pos) {
        // Updates the stored vector through set, keeping the same object that getPosition hands
        // out.
        position.set(pos);
    }

	@Override
	public boolean isDestroy() {
		
		return false;
	}

	@Override
	public int getInstanceId() {
		return 0;
	}

	@Override
	public boolean isValid() {
		return true;
	}

}
