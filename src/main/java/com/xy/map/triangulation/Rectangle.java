package com.xy.map.triangulation;

/**
 * Axis-aligned rectangle; (x, y) is the minimum corner.
 */
public class Rectangle {
	public float x, y, w, h;

	public Rectangle(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/** Rectangles that only touch at an edge count as intersecting. */
	public boolean intersects(Rectangle o) {
		return x <= o.x + o.w && o.x <= x + w && y <= o.y + o.h && o.y <= y + h;
	}
}
