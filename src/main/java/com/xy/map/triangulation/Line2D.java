/*
 * Wraps the de2 segment so intersect and shrink hand back this package's types instead of the de2
 * ones.
 */
package com.xy.map.triangulation;

import com.xy.math.Vector2f;

/**
 * The de2 segment, reporting intersections with this package's LineIntersect.
 */
public class Line2D extends com.xy.map.de2.Line2D {

	public Line2D(Vector2f pointA, Vector2f pointB) {
		super(pointA, pointB);
	}

	public LineIntersect intersect(Line2D other, Vector2f outPoint) {
		// Maps the de2 result to LineIntersect by enum constant name, so every de2 constant needs
		// a same-named constant here or valueOf throws IllegalArgumentException.
		return LineIntersect.valueOf(super.intersect(other, outPoint, null, null).name());
	}

	@Override
	public Line2D shrink(float d) {
		com.xy.map.de2.Line2D l = super.shrink(d);
		return new Line2D(l.getPointA(), l.getPointB());
	}
}
