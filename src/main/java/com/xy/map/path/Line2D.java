package com.xy.map.path;

import com.xy.math.Vector2f;

/**
 * Constraint line of the navigation mesh (an obstacle edge).
 */
public class Line2D extends com.xy.map.de2.Line2D {

	public Line2D(Vector2f pointA, Vector2f pointB) {
		super(pointA, pointB);
	}
}
