/*
 * Holds three corners with a lazily cached average, a segment-crossing test that ignores hits at
 * the segment's own endpoints, an overlap test built from that crossing test, and an equality
 * check that ignores corner order.
 */
package com.xy.map.triangulation;

import com.xy.math.Vector2f;

public class Triangle {
    Vector2f pointA;
    Vector2f pointB;
    Vector2f pointC;

    /**
     * Computed once on the first getCenter call, and not refreshed if a corner field is later
     * reassigned.
     */
    Vector2f center;

    public Triangle(Vector2f pa, Vector2f pb, Vector2f pc) {
        pointA = pa;
        pointB = pb;
        pointC = pc;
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

    /**
     * For example, (0,0), (3,0), (0,3) gives (1,1).
     */
    public Vector2f getCenter() {
        if (center == null) {
            center = new Vector2f();
            center.addLocal(pointA);
            center.addLocal(pointB);
            center.addLocal(pointC);
            center.divideLocal(3f);
        }
        return center;
    }

    /**
     * 判断三角形的交集：本三角形的任一边穿过other即相交
     *
     * @param other
     * @return
     */
    public boolean interscetTriangle(Triangle other) {
        if (other.interscetLine(new Line2D(pointA, pointB)))
            return true;
        if (other.interscetLine(new Line2D(pointB, pointC)))
            return true;
        if (other.interscetLine(new Line2D(pointC, pointA)))
            return true;

        return false;
    }

    /**
     * 判断线段是否穿过三角形，交点为线段端点时不算
     *
     * @param line
     * @return
     */
    public boolean interscetLine(Line2D line) {

        // Reused as the output of all three intersect calls.
        Vector2f intersectionPoint = new Vector2f();

        // 遍历三角形的三边，查找是否与line相交  
        Line2D tmpLine = new Line2D(pointA, pointB);
        // For example, a segment from (-1,0.5) to (2,0.5) that cuts an edge away from its own
        // endpoints returns true. A hit exactly at one of its endpoints is ignored, and the next
        // edge is tried.
        if (line.intersect(tmpLine, intersectionPoint) == LineIntersect.SegmentsIntersect) {
            // 找到交点  
            // 交点如果等于line的端点,则不执行任何操作  
            if (intersectionPoint.equals(line.getPointA())) {
                // 继续往下查找  
            } else if (intersectionPoint.equals(line.getPointB())) {
                // 继续往下查找  
            } else {
                // 本line穿过三角形  
                return true;
            }
        }

        tmpLine = new Line2D(pointB, pointC);
        if (line.intersect(tmpLine, intersectionPoint) == LineIntersect.SegmentsIntersect) {
            // 找到交点  
            // 交点如果等于line的端点,则不执行任何操作  
            if (intersectionPoint.equals(line.getPointA())) {
                // 继续往下查找  
            } else if (intersectionPoint.equals(line.getPointB())) {
                // 继续往下查找  
            } else {
                // 本line穿过三角形  
                return true;
            }
        }

        tmpLine = new Line2D(pointC, pointA);
        if (line.intersect(tmpLine, intersectionPoint) == LineIntersect.SegmentsIntersect) {
            // 找到交点  
            // 交点如果等于line的端点,则不执行任何操作  
            if (intersectionPoint.equals(line.getPointA())) {
                // 继续往下查找  
            } else if (intersectionPoint.equals(line.getPointB())) {
                // 继续往下查找  
            } else {
                // 本line穿过三角形  
                return true;
            }
        }

        // 没有穿过三角形  
        return false;
    }

    /**
     * The parameter is a Triangle, so this overloads Object.equals rather than overriding it. It
     * returns true when the corners match in any of the six orderings, for example (A,B,C) against
     * (B,C,A).
     */
    public boolean equals(Triangle other) {
        boolean ret = pointA.equals(other.pointA) && pointB.equals(other.pointB) && pointC.equals(other.pointC)
                || pointA.equals(other.pointB) && pointB.equals(other.pointC) && pointC.equals(other.pointA)
                || pointA.equals(other.pointC) && pointB.equals(other.pointA) && pointC.equals(other.pointB)

                || pointA.equals(other.pointA) && pointB.equals(other.pointC) && pointC.equals(other.pointB)
                || pointB.equals(other.pointB) && pointA.equals(other.pointC) && pointC.equals(other.pointA)
                || pointC.equals(other.pointC) && pointA.equals(other.pointB) && pointB.equals(other.pointA);
        return ret;
    }

    @Override
    public String toString() {
        // The corner strings are concatenated with no separator.
        return pointA.toString() + pointB.toString() + pointC.toString();
    }
}
