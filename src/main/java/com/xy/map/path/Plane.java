/*
 * Stores a plane constant and three 2D points, which it copies on entry, and can be cloned or
 * serialized.
 */
package com.xy.map.path;

import com.xy.math.Vector2f;

import java.io.Serializable;

public class Plane implements Cloneable,Serializable{
	static final long serialVersionUID = 1L;
	public enum Side {
		None,
		Positive,
        Negative,
	};
	
	protected float constant;

	
	private Vector2f pointA;
	private Vector2f pointB;
	private Vector2f pointC;
	
	public void setConstant(float constant){
		this.constant = constant;
	}
	public float getConstant() {
		return constant;
	}
	
	/**
	 * Each point is cloned, so later changes to the caller's vectors leave this plane unchanged; a
	 * null argument throws NullPointerException.
	 */
	public void setPlanePoints(Vector2f a, Vector2f b, Vector2f c) {
        pointA = a.clone();
        pointB = b.clone();
        pointC = c.clone();
    }
	@Override
	public String toString() {
		return "Plane:"+pointA+pointB+pointC;
	}
	@Override
	public Plane clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the copy shares the same point vectors as the original.
		Plane obj = (Plane)super.clone();
		return obj;
	}

}
