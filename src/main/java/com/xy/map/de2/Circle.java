/*
 * Circle with a mutable center and radius; inCircle tests strict containment by distance.
 */
package com.xy.map.de2;

import com.xy.math.Vector2f;

public class Circle {
	public Vector2f center;
	public float r;
	public Circle(Vector2f cen,float r){
		this.center = cen;
		this.r = r;
	}
	
	/**
	 * A point exactly on the rim counts as outside, because the comparison is strict.
	 */
	public boolean inCircle(Vector2f v){
		float dis = v.distance(this.center);
		return dis < this.r;
	}
}
