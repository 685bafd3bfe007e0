/*
 * Represents a circle as a center and radius and tests whether a point lies strictly inside it.
 */
package com.xy.map.triangulation;

import com.xy.math.Vector2f;

/**
 * 外接圆
 *
 */
public class Circle {
	public Vector2f center;//圆心坐标
	public float r;//半径

	public Circle(Vector2f cen,float r){
		center=cen;
		this.r=r;
	}

	public boolean inCircle(Vector2f v){//点是否在圆内
		float dis=v.distance(center);
		// A point exactly on the circle counts as outside.
		return (dis<r);

	}

}
