package com.xy.map.triangulation;

import com.xy.map.de2.Rect;

/**
 * Axis-aligned rectangle of the triangulation package; the same as de2.Rect, which it extends.
 */
public class Rectangle extends Rect {
	public Rectangle(float x, float y, float w, float h) {
		super(x, y, w, h);
	}
}
