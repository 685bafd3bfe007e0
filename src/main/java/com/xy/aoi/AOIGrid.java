/*
 * Holds the entities inside one square cell of an area's grid as a doubly linked list threaded
 * through the entities' prev and next fields, with new entries pushed at the head. addEntity and
 * removeEntity keep that list, each entity's grid link and the hasPlayer flag consistent under the
 * grid's lock. The notify and visit methods walk the list, passing each entry to an AOICallback or
 * AOIVisitor; visits stop early when the visitor returns 2.
 */
package com.xy.aoi;

import com.xy.def.GameObjectType;
import com.xy.world.player.Player;

public class AOIGrid {

	private int row;
	private int column;

	private int size;

	/**
	 * Half-open bounds: a point on a shared edge belongs to only one cell.
	 */
	private int xStart;
	private int xEnd;
	private int yStart;
	private int yEnd;

	private AOIArea area;
	
	private AOIEntity head;
	
	/**
	 * Lets visitPlayer skip a cell with no Player without walking it.
	 */
	private boolean hasPlayer;

	/**
	 * Column 2, row 1 and size 50 give x from 100 to 150 and y from 50 to 100.
	 */
	public AOIGrid(AOIArea area, int row, int column, int size) {
		this.area = area;
		this.row = row;
		this.column = column;
		this.size = size;

		this.xStart = column * size;
		this.xEnd = (column+1) * size;

		this.yStart = row * size;
		this.yEnd = (row+1) * size;
	}

	public boolean contains(int x, int y) {
		return (x >= xStart && x < xEnd && y >= yStart && y < yEnd);
	}
	
	public boolean hasPlayer() {
		return hasPlayer;
	}

	/**
	 * The entity must be in this grid, else IllegalArgumentException. After unlinking, the flag is
	 * cleared and rebuilt by a scan, since other players may remain.
	 */
	public synchronized void removeEntity(AOIEntity entity) {
		if(entity.getGrid() != this) {
			throw new IllegalArgumentException();
		}
		if(entity.prev == null) {
			head = entity.next;
			if(entity.next != null)
				entity.next.prev = null;
		}else {
			entity.prev.next = entity.next;
			if(entity.next != null)
				entity.next.prev = entity.prev;
		}
		entity.prev = null;
		entity.next = null;
		
		entity.grid = null;
		size --;
		
		hasPlayer = false;
		checkHasPlayer();
	}
	
	/**
	 * Only ever sets the flag, so a caller needing a fresh answer must clear it first.
	 */
	public synchronized void checkHasPlayer() {
		AOIEntity current = head;
		while(current != null) {
			if(current.getMapUnit() instanceof Player) {
				hasPlayer = true;
				break;
			}
			current = current.next;
		}
	}

	/**
	 * An entity still attached to any grid is rejected, so it must leave its old cell first.
	 */
	public synchronized void addEntity(AOIEntity entity) {
		if(entity.grid != null) {
			throw new IllegalArgumentException();
		}
		entity.prev = null;
		if(head == null) {
			entity.next = null;
			head = entity;
		}else {
			head.prev = entity;
			entity.next = head;
			head = entity;
		}
		entity.grid = this;
		size ++;
		
		if(entity.getMapUnit() instanceof Player) {
			hasPlayer = true;
		}
	}
	
	public AOIArea getArea() {
		return area;
	}

	public int getRow() {
		return row;
	}
	
	public int getColumn() {
		return column;
	}
	
	/**
	 * An entity already listed here is paired with itself; NormalVMapAOICallback ignores such
	 * pairs.
	 */
	public void notifyAdded(AOIEntity entity, AOICallback callback) {
		AOIEntity current = head;
		while(current != null) {
			callback.onAdded(current, entity);
			current = current.next;
		}
	}

	public void notifyRemoved(AOIEntity entity, AOICallback callback, boolean isForced) {
		AOIEntity current = head;
		while(current != null) {
			callback.onRemoved(current, entity, isForced);
			current = current.next;
		}
	}

	public void testNotifyAdded(AOIEntity entity, AOICallback callback) {
		AOIEntity current = head;
		while(current != null) {
			callback.onTestAdded(current, entity);
			current = current.next;
		}
	}

	public void testNotifyRemoved(AOIEntity entity, AOICallback callback, boolean isForced){
		AOIEntity current = head;
		while(current != null) {
			callback.onTestRemoved(current, entity);
			current = current.next;
		}
	}

	public void notifyLeft(AOIEntity entity, AOICallback callback) {
		AOIEntity current = head;
		while(current != null) {
			callback.onLeft(current, entity);
			current = current.next;
		}
	}

	public void notifyEntered(AOIEntity entity, AOICallback callback) {
		AOIEntity current = head;
		while(current != null) {
			callback.onEntered(current, entity);
			current = current.next;
		}
	}

	public void notifyMoved(AOIEntity entity, AOICallback callback) {
		AOIEntity current = head;
		while(current != null) {
			callback.onMoved(current, entity);
			current = current.next;
		}
	}
	
	// visitor result 2 stops the walk, 1 continues it
	public AOIEntity visit(AOIEntity source, AOIVisitor visitor) {
		// Returns the first entry the visitor answered 2 for, or null.
		AOIEntity current = head;
		while(current != null) {
			if(visitor.visit(source, current) == 2)
				return current;
			current = current.next;
		}
		return null;
	}

	/**
	 * Returns 2 once the visitor stops, else 1, including for a cell with no player. A per-axis
	 * box test precedes the squared distance: with range 10 and rangeSquared 100, offset (6, 8)
	 * passes the box but 100 is not below 100, so it is skipped.
	 */
	public int visitPlayer(AOIEntity source, float x, float z, float range, float rangeSquared, AOIVisitor visitor) {
		if(!hasPlayer)
			return 1;
		AOIEntity current = head;
		while(current != null) {
			if(current.getMapUnit().getType() == GameObjectType.PLAYER) {
				float xx = current.getX() - x;
				float zz = current.getZ() - z;
				if(xx < range && xx > -range && zz < range && zz > -range) {
					float disSquared = xx * xx + zz * zz;
					if(disSquared < rangeSquared) {
						if(visitor.visit(source, current) == 2)
							return 2;
					}
				}
			}
			current = current.next;
		}
		return 1;
	}

	/**
	 * Same radius test without the box or player filter; entries sharing the source's id are
	 * skipped so the source never visits itself.
	 */
	public int visitRange(AOIEntity source, float x, float z, float range, float rangeSquared, AOIVisitor visitor) {
		AOIEntity current = head;
		int sourceOwnerId = source.getId();
		while(current != null) {
			if(sourceOwnerId == current.getId()) {
				current = current.next;
				continue;
			}
			float xx = current.getX() - x;
			float zz = current.getZ() - z;
			float disSquared = xx * xx + zz * zz;
			if(disSquared < rangeSquared) {
				if(visitor.visit(source, current) == 2)
					return 2;
			}

			current = current.next;
		}
		return 1;
	}

	public int visitRange(float x, float z, float range, float rangeSquared, AOIVisitor visitor) {
		AOIEntity current = head;
		while(current != null) {
			float xx = current.getX() - x;
			float zz = current.getZ() - z;
			float disSquared = xx * xx + zz * zz;
			if(disSquared < rangeSquared) {
				// There is no source here, so the visitor receives null.
				if(visitor.visit(null, current) == 2)
					return 2;
			}

			current = current.next;
		}
		return 1;
	}


	@Override
	public int hashCode() {
		// Row 2, column 3 gives 131072 | 3 = 131075; results stay distinct only while column fits
		// in 16 bits and both are non-negative.
		return (row << 16) | column;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Grid{");
		builder.append("(");
		builder.append(row).append(",").append(column);
		builder.append(")");
		builder.append("(");
		builder.append(xStart).append(",");
		builder.append(xEnd).append(",");
		builder.append(yStart).append(",");
		builder.append(yEnd);
		builder.append(")");
		builder.append("}");

		return builder.toString();
	}

}
