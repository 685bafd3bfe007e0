/*
 * Abstract base with public type, map id, position, direction and visibility fields.
 */
package com.xy.map;

import com.xy.math.Vector2f;

public abstract class GameMapObject
{
	public int type;
	public int mapId;
	public Vector2f position;;
	public Vector2f dir;
	public boolean isVisable;
}
