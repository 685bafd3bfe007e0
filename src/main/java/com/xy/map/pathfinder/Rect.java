package com.xy.map.pathfinder;

/**
 * Search range of the grid path finder; (x, y) is the minimum corner.
 */
public class Rect {
	public float x, y, w, h;

	public boolean inRect(float px, float py) {
		return px >= x && px <= x + w && py >= y && py <= y + h;
	}
}
