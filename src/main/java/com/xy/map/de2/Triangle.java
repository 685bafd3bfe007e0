/*
 * Represents a 2D triangle whose constructor reorders the vertices to clockwise winding and then
 * builds its three edge segments from them. Point containment and triangle overlap rely on that
 * winding: a point is inside when it is right of every edge. The centroid is computed on first
 * request and cached. Equality matches vertices under any of the six orderings, within a small
 * squared-distance tolerance.
 */
package com.xy.map.de2;

import com.xy.math.Vector2f;

public class Triangle {

	Vector2f pointA;
	Vector2f pointB;
	Vector2f pointC;
	
	Vector2f center;
	
	Line2D l12;
	Line2D l23;
	Line2D l31;
	
	public Triangle(Vector2f pa, Vector2f pb, Vector2f pc) {
		pointA = pa;
		pointB = pb;
		pointC = pc;
		// Must run before the edges are built so that the edges follow the reordered vertices.
		cw();
		l12 = new Line2D(pointA, pointB);
		l23 = new Line2D(pointB, pointC);
		l31 = new Line2D(pointC, pointA);
	}
	
	
	public void cw() {
		// Swapping B and C reverses the winding; for collinear points det stays 0, so the triangle
		// remains not clockwise.
		if(!isCW()) {
			Vector2f tmp = pointB;
			pointB = pointC;
			pointC = tmp;
		}
	}
	
	public boolean isCW() {
		float abx = pointB.x - pointA.x;
		float aby = pointB.y - pointA.y;
		float acx = pointC.x - pointA.x;
		float acy = pointC.y - pointA.y;
		
		// Cross product of AB and AC; for A(0,0), B(0,1), C(1,0) it is 0*0 - 1*1 = -1, so
		// clockwise.
		float det = abx*acy - aby*acx;
		if(det < 0) {
			return true;
		}
		return false;
	}
	
	public Vector2f getPointA() {
		return pointA;
	}
	public Vector2f getPointB() {
		return pointB;
	}
	public Vector2f getPointC() {
		return pointC;
	}
	
	
	
	public Vector2f getCenter() {
		// Cached; swapping vertices in cw() leaves the centroid unchanged, since it is their sum
		// divided by 3.
		if(center == null) {
			center = new Vector2f();
			center.addLocal(pointA);
			center.addLocal(pointB);
			center.addLocal(pointC);
			center.divideLocal(3f);
		}
		return center;
	}
	
	
	public boolean interscetTriangle(Triangle other) {
		if(other.interscetLine(l12)){
			return true;
		}
		if(other.interscetLine(l23)){
			return true;
		}
		if(other.interscetLine(l31)){
			return true;
		}
		
		// Centroid checks catch one triangle lying wholly inside the other, where no edges cross.
		if(inTriangle(other.getCenter())) {
			return true;
		}
		
		if(other.inTriangle(getCenter())) {
			return true;
		}
		
		return false;
	}
	
	
	
	// The point is inside when it lies to the right of all three clockwise edges.
	public boolean inTriangle(Vector2f pos) {
		int count = 0;
		Line2D.PointSide side = l12.getSide(pos, 0.0001f);
		if(side == Line2D.PointSide.Right) {
			count ++;
		}
		
		side = l23.getSide(pos, 0.0001f);
		if(side == Line2D.PointSide.Right) {
			count ++;
		}
		
		side = l31.getSide(pos, 0.0001f);
		if(side == Line2D.PointSide.Right) {
			count ++;
		}
		
		if(count == 3) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Builds fresh edges from the current vertices; intersectionPoint is reused and overwritten by
	 * each test.
	 */
	public boolean interscetLine(Line2D line) {
		Vector2f intersectionPoint = new Vector2f();
	    Line2D tmpLine = new Line2D(pointA, pointB);
	    if (line.intersect(tmpLine, intersectionPoint) == LineIntersect.SegmentsIntersect) {
	        // A crossing that lands on an endpoint of the given segment is not counted.
	        if (intersectionPoint.equals2(line.getPointA()) || intersectionPoint.equals2(line.getPointB())) {
	        } else {
	            return true;
	        }
	    }

	    tmpLine = new Line2D(pointB, pointC);
	    if (line.intersect(tmpLine, intersectionPoint) == LineIntersect.SegmentsIntersect) {
	        if (intersectionPoint.equals2(line.getPointA()) || intersectionPoint.equals2(line.getPointB())) {
	        } else {
	            return true;
	        }
	    }

	    tmpLine = new Line2D(pointC, pointA);
	    if (line.intersect(tmpLine, intersectionPoint) == LineIntersect.SegmentsIntersect) {
		    if (intersectionPoint.equals2(line.getPointA()) || intersectionPoint.equals2(line.getPointB())) {
		    } else {
		    	return true;
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it is only picked when the argument is
	 * statically a Triangle; 0.0001 squared means vertices within 0.01 units.
	 */
	public boolean equals(Triangle other) {
		boolean ret =     pointA.distanceSquared(other.pointA) < 0.0001f &&
						  pointB.distanceSquared(other.pointB) < 0.0001f &&
						  pointC.distanceSquared(other.pointC) < 0.0001f ||
							
						  pointA.distanceSquared(other.pointB) < 0.0001f &&
						  pointB.distanceSquared(other.pointC) < 0.0001f &&
						  pointC.distanceSquared(other.pointA) < 0.0001f ||
							
						  pointA.distanceSquared(other.pointC) < 0.0001f &&
						  pointB.distanceSquared(other.pointA) < 0.0001f &&
						  pointC.distanceSquared(other.pointB) < 0.0001f ||
							
						  pointA.distanceSquared(other.pointA) < 0.0001f &&
						  pointB.distanceSquared(other.pointC) < 0.0001f &&
						  pointC.distanceSquared(other.pointB) < 0.0001f ||
							
						  pointB.distanceSquared(other.pointB) < 0.0001f &&
						  pointA.distanceSquared(other.pointC) < 0.0001f &&
						  pointC.distanceSquared(other.pointA) < 0.0001f ||
							
						  pointC.distanceSquared(other.pointC) < 0.0001f &&
						  pointA.distanceSquared(other.pointB) < 0.0001f &&
						  pointB.distanceSquared(other.pointA) < 0.0001f;
	
		return ret;				   
	}
	
	@Override
	public String toString() {
		// Vertex strings are joined with no separator.
		return pointA.toString() + pointB.toString() + pointC.toString();
	}
}
