package com.xy.map.de2;

/**
 * Axis-aligned rectangle; (x, y) is the minimum corner.
 */
public class Rect {
	public float x, y, w, h;

	public Rect(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/** Rectangles that only touch at an edge count as intersecting. */
	public boolean intersects(Rect o) {
		return x <= o.x + o.w && o.x <= x + w && y <= o.y + o.h && o.y <= y + h;
	}
}
