package com.xy.map.de2;

import com.xy.math.Vector2f;

/**
 * Segment from pointA to pointB. Sides are seen looking from A toward B with y pointing up, so a
 * point inside a clockwise triangle lies Right of each of its edges.
 */
public class Line2D {

	public enum PointSide {
		OnLine, Left, Right
	}

	protected Vector2f pointA;
	protected Vector2f pointB;

	public Line2D(Vector2f pointA, Vector2f pointB) {
		this.pointA = pointA;
		this.pointB = pointB;
	}

	public void setPoints(Vector2f pointA, Vector2f pointB) {
		this.pointA = pointA;
		this.pointB = pointB;
	}

	public Vector2f getPointA() {
		return pointA;
	}

	public Vector2f getPointB() {
		return pointB;
	}

	/**
	 * Signed distance of p from the infinite line, positive on the left. A degenerate line gives 0.
	 */
	public float signedDistance(Vector2f p) {
		float dx = pointB.x - pointA.x;
		float dy = pointB.y - pointA.y;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		if (len == 0) {
			return 0;
		}
		return (dx * (p.y - pointA.y) - dy * (p.x - pointA.x)) / len;
	}

	/**
	 * A point within epsilon (a distance) of the infinite line is OnLine.
	 */
	public PointSide getSide(Vector2f p, float epsilon) {
		float d = signedDistance(p);
		if (d > epsilon) {
			return PointSide.Left;
		}
		if (d < -epsilon) {
			return PointSide.Right;
		}
		return PointSide.OnLine;
	}

	public LineIntersect intersect(Line2D other, Vector2f outPoint) {
		return intersect(other, outPoint, null, null);
	}

	/**
	 * Intersects the two lines and writes the crossing point into outPoint (left unchanged for
	 * parallel or collinear lines). thisParam and otherParam, when given, receive the position of the
	 * point along each segment (0 at A, 1 at B).
	 */
	public LineIntersect intersect(Line2D other, Vector2f outPoint, FloatRef thisParam, FloatRef otherParam) {
		float rx = pointB.x - pointA.x;
		float ry = pointB.y - pointA.y;
		float qx = other.pointB.x - other.pointA.x;
		float qy = other.pointB.y - other.pointA.y;
		float wx = other.pointA.x - pointA.x;
		float wy = other.pointA.y - pointA.y;

		float denom = rx * qy - ry * qx;
		float numS = wx * qy - wy * qx;
		float numT = wx * ry - wy * rx;
		if (denom == 0) {
			return (numS == 0 && numT == 0) ? LineIntersect.CoLinear : LineIntersect.Parallel;
		}
		float s = numS / denom;
		float t = numT / denom;
		if (outPoint != null) {
			outPoint.set(pointA.x + s * rx, pointA.y + s * ry);
		}
		if (thisParam != null) {
			thisParam.value = s;
		}
		if (otherParam != null) {
			otherParam.value = t;
		}
		boolean onThis = s >= 0 && s <= 1;
		boolean onOther = t >= 0 && t <= 1;
		if (onThis && onOther) {
			return LineIntersect.SegmentsIntersect;
		}
		if (onOther) {
			return LineIntersect.ABisectsB;
		}
		if (onThis) {
			return LineIntersect.BBisectsA;
		}
		return LineIntersect.LinesIntersect;
	}

	public float length() {
		return pointA.distance(pointB);
	}

	/**
	 * A new segment with both ends moved d toward each other; one shorter than 2d shrinks to its
	 * midpoint.
	 */
	public Line2D shrink(float d) {
		float len = length();
		float f = len == 0 ? 0 : Math.min(d / len, 0.5f);
		Vector2f ab = pointB.subtract(pointA).multLocal(f);
		return new Line2D(pointA.add(ab), pointB.subtract(ab));
	}

	@Override
	public String toString() {
		return pointA + "-" + pointB;
	}
}
