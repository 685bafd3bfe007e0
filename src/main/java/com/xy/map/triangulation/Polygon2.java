/*
 * Represents a polygon as an array of indices into a shared WorldVertex store, together with a
 * cached bounding rectangle and a lazily computed vertex average. Point queries use an even-odd
 * crossing count, and orientation is read from the turn at the lowest vertex. union and cut build
 * a doubly linked Node chain for each polygon, splice every edge crossing into both chains as a
 * pair of partner nodes, then walk the chains and switch between them at those nodes. Crossing
 * points are appended to the shared store, and the resulting polygons reuse that same store.
 */
package com.xy.map.triangulation;

import com.xy.log.SLog;
import com.xy.math.Vector2f;
import com.xy.util.IntList;

import java.util.ArrayList;

public class Polygon2 {
    /**
     * Shared vertex store. union and cut append their crossing points here, and every polygon they
     * return points at this same instance.
     */
    public WorldVertex wv;
    public int[] verts;// 使用器引来索引顶点
    /**
     * Axis-aligned bounds, refreshed only by init. union and cut use it as a quick rejection test.
     */
    protected Rectangle rectangle;

    /**
     * Vertex average cache, where null means not yet computed. init clears it.
     */
    Vector2f center;

    public Polygon2(WorldVertex wv, int[] verts) {
        this.wv = wv;
        this.verts = verts;
        // wv and verts must be set before init, because it reads every vertex through them.
        init();
    }

    public Vector2f getVertex(int index) {
        // index is a position in this polygon, not an index into the store.
        return wv.get(verts[index]);
    }

    public void init() {
        // -Float.MAX_VALUE is used rather than Float.MIN_VALUE, because MIN_VALUE is the smallest
        // positive float and would break bounds that lie entirely below zero.
        float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE, maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
        for (int i = 0; i < verts.length; i++) {
            Vector2f tp = getVertex(i);
            if (tp.getX() < minx)
                minx = tp.getX();
            if (tp.getY() < miny)
                miny = tp.getY();
            if (tp.getX() > maxx)
                maxx = tp.getX();
            if (tp.getY() > maxy)
                maxy = tp.getY();
        }
        // For example, vertices (1,2), (4,2) and (3,6) give Rectangle(1, 2, 3, 4).
        rectangle = new Rectangle(minx, miny, maxx - minx, maxy - miny);
        center = null;
    }

    public void copyTo(Polygon2 other) {
        // Only the array reference is assigned, so both polygons then share one index array, while
        // other keeps its own wv.
        other.verts = verts;
        other.init();
    }

    public Rectangle rectangle() {
        return rectangle;
    }

    /**
     * Moves the vertex toward the vertex average by dis. For example, with a center of (0,0), a
     * vertex of (3,4) and dis of 1, the direction is (0.6,0.8) and the result is (2.4,3.2). A
     * negative dis moves the vertex outward.
     */
    public Vector2f shrink(int index, float dis) {

        // 原vector-（vector-center）归一化*deep

        if (center == null) {
            getCenter();
        }
        Vector2f v = getVertex(index);
        Vector2f dir = v.subtract(center).normalize();
        Vector2f ret = v.subtract(dir.multLocal(dis));
        return ret;
    }

    /**
     * This is the plain mean of the vertices, not the area centroid. For example, the square
     * (0,0), (2,0), (2,2), (0,2) gives (1,1).
     */
    public Vector2f getCenter() {
        if (center == null) {
            center = new Vector2f();
            for (int i = 0; i < verts.length; i++) {
                center.addLocal(getVertex(i));
            }
            center.divideLocal(verts.length);
        }
        return center;
    }

    /**
     * Only the two endpoints of line.shrink(0.5f) are tested, and both must be inside.
     */
    public boolean inPolygon(Line2D line) {
        Line2D line2 = line.shrink(0.5f);
        return inPolygon(line2.getPointA()) && inPolygon(line2.getPointB());
    }

    public boolean inPolygon(Vector2f pos) {
        return inPolygon(pos.x, pos.y);
    }

    /**
     * The second coordinate is compared with vertex y. A ray is cast toward +x, and an odd number
     * of crossings means inside. For example, the square (0,0), (2,0), (2,2), (0,2) with point
     * (1,1) yields one crossing at x=2, so the point is inside.
     */
    public boolean inPolygon(float x, float z) {
        int nCross = 0;
        int len = verts.length;
        for (int i = 0; i < len; i++) {
            Vector2f p1 = getVertex(i);
            Vector2f p2 = getVertex((i + 1) % len);
            // Horizontal edges are skipped, which also avoids dividing by zero.
            if (p1.y == p2.y) {
                continue;
            }
            if (z < Math.min(p1.y, p2.y)) {
                continue;
            }
            // The half-open range [min,max) counts a vertex shared by two edges once, not twice.
            if (z >= Math.max(p1.y, p2.y)) {
                continue;
            }
            // This is the x of the edge at height z, and only crossings strictly to the right are
            // counted.
            float xx = (z - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            if (xx > x) {
                nCross++;
            }
        }
        return (nCross % 2 == 1);
    }

    /**
     * 并集
     *
     * @param polygon
     * @return 合并后的多边形列表，无交点时为null
     */
    public ArrayList<Polygon2> union(Polygon2 polygon) {
        // Disjoint bounds are reported the same way as having no crossings, by returning null.
        if (!rectangle().intersects(polygon.rectangle())) {
            return null;
        }
        // The chain for this polygon is flagged as main. The last node's next stays null, so walks
        // wrap around through getHead.
        ArrayList<Node> cv0 = new ArrayList<Node>();
        ArrayList<Node> cv1 = new ArrayList<Node>();
        for (int i = 0; i < verts.length; i++) {
            Node node = new Node(verts[i], false, true);
            if (i > 0) {
                cv0.get(i - 1).next = node;
                node.prev = cv0.get(i - 1);
            }
            cv0.add(node);
        }
        // When the windings differ, the other polygon is read backward so both chains run the same
        // way. For example, with 4 vertices, j=0 takes index 3.
        boolean reverse = polygon.isCW() != isCW();
        for (int j = 0; j < polygon.verts.length; j++) {
            Node node = new Node(polygon.verts[reverse ? polygon.verts.length - 1 - j : j], false, false);
            if (j > 0) {
                cv1.get(j - 1).next = node;
                node.prev = cv1.get(j - 1);
            }
            cv1.add(node);
        }
        int insCnt = intersectPoint(cv0, cv1);
        if (insCnt > 0) {
            return linkToPolygon(cv0, cv1);
        } else {
            return null;
        }
    }

    /**
     * 切割
     *
     * @param polygon
     * @return
     */
    public ArrayList<Polygon2> cut(Polygon2 polygon) {
        if (!rectangle().intersects(polygon.rectangle())) {
            return null;
        }
        // This can replace the verts arrays of both this polygon and the argument, as a side
        // effect visible to the caller.
        cw();
        polygon.cw();

        ArrayList<Node> cv0 = new ArrayList<Node>();
        ArrayList<Node> cv1 = new ArrayList<Node>();
        for (int i = 0; i < verts.length; i++) {
            Node node = new Node(verts[i], false, true);
            if (i > 0) {
                cv0.get(i - 1).next = node;
                node.prev = cv0.get(i - 1);
            }
            cv0.add(node);
        }
        for (int j = 0; j < polygon.verts.length; j++) {
            Node node = new Node(polygon.verts[j], false, false);
            if (j > 0) {
                cv1.get(j - 1).next = node;
                node.prev = cv1.get(j - 1);
            }
            cv1.add(node);
        }
        int insCnt = cutIntersectPoint(cv0, cv1);
        if (insCnt > 0) {
            return cutLinkToPolygon(cv0, cv1);
        } else {
            return null;
        }
    }

    /**
     * Each walk starts at a cv0 node with i set and p unset. It marks nodes and partners as p. At
     * an i node it jumps to the partner when o is false and the node is main, or when o is true
     * and the node is not main. The walk closes when it reaches the first recorded store index
     * again.
     */
    private ArrayList<Polygon2> linkToPolygon(ArrayList<Node> cv0, ArrayList<Node> cv1) {
        SLog.info("linkToPolygon***linkToPolygon");
        ArrayList<Polygon2> rtV = new ArrayList<Polygon2>();
        // cv0 is iterated in list order, which puts the appended crossing nodes last and does not
        // follow chain order.
        for (Node testNode : cv0) {
            if (testNode.i && !testNode.p) {
                IntList rcNodes = new IntList();
                while (testNode != null) {
                    testNode.p = true;
                    if (testNode.i) {
                        testNode.other.p = true;
                        if (!testNode.o) {
                            if (testNode.isMain) {
                                testNode = testNode.other;
                            }
                        } else {
                            if (!testNode.isMain) {
                                testNode = testNode.other;
                            }
                        }
                    }
                    rcNodes.add(testNode.vertPtr);
                    // The chains are not circular, so wrapping from the tail to the head is done
                    // here explicitly.
                    if (testNode.next == null) {
                        if (testNode.isMain) {
                            testNode = testNode.getHead();
                        } else {
                            testNode = testNode.getHead();
                        }
                    } else {
                        testNode = testNode.next;
                    }
                    // The check compares store indices, so arriving at a shared crossing point
                    // through either chain closes the loop.
                    if (testNode.vertPtr == rcNodes.get(0)) {
                        break;
                    }
                }
                rtV.add(new Polygon2(wv, rcNodes.toArray()));
            }
        }
        SLog.info("rtV=" + rtV);
        return rtV;
    }

    /**
     * Returns a new list holding the elements of cv1 in reverse order, leaving cv1 itself
     * unchanged.
     */
    private ArrayList<Vector2f> ccw2(ArrayList<Vector2f> cv1) {
        ArrayList<Vector2f> ret = new ArrayList<Vector2f>();
        for (int i = cv1.size() - 1; i >= 0; i--) {
            ret.add(cv1.get(i));
        }
        return ret;
    }

    /**
     * Uses the opposite switching rule from linkToPolygon and stops after the first completed
     * walk. It returns that walk plus a second polygon built from the cutter chain, or null when
     * no walk was recorded.
     */
    private ArrayList<Polygon2> cutLinkToPolygon(ArrayList<Node> cv0, ArrayList<Node> cv1) {
        SLog.info("cutLinkToPolygon***cutLinkToPolygon");
        Polygon2 rtV = null;
        IntList rcNodes = new IntList();
        cv1.get(0).revert();// 将cutter 反转
        boolean isBreak = false;
        outer:
        for (int i = 0; i < cv0.size(); i++) {
            Node testNode = cv0.get(i);
            if (testNode.i && !testNode.p) {
                do {
                    // A null node abandons this start and moves on to the next cv0 entry.
                    if (testNode == null) {
                        continue outer;
                    }
                    testNode.p = true;
                    if (testNode.i) {
                        testNode.other.p = true;
                        if (!testNode.o) {
                            if (!testNode.isMain) {
                                testNode = testNode.other;
                            }
                        } else {
                            if (testNode.isMain) {
                                testNode = testNode.other;
                            }
                        }
                    }
                    rcNodes.add(testNode.vertPtr);
                    if (testNode.next == null) {
                        if (testNode.isMain) {
                            testNode = testNode.getHead();
                        } else {
                            testNode = testNode.getHead();
                        }
                    } else {
                        testNode = testNode.next;
                    }
                    // A walk collecting more vertices than both lists hold is treated as one that
                    // never returns.
                    if (rcNodes.size() > cv0.size() + cv1.size()) {
                        throw new IllegalArgumentException();
                    }
                } while (testNode.vertPtr != rcNodes.get(0));
                // Once one walk has closed, the outer loop ends, so at most one polygon comes from
                // the walk.
                isBreak = true;
            }
            if (isBreak) {
                break;
            }
        }

        SLog.info("rtV=" + rtV);
        if (rcNodes.size() > 0) {
            ArrayList<Polygon2> list = new ArrayList<Polygon2>();
            rtV = new Polygon2(wv, rcNodes.toArray());
            list.add(rtV);
            // The second polygon follows the cutter chain after the revert call and the crossing
            // insertions.
            IntList bList = cv1.get(0).toList();
            Polygon2 b = new Polygon2(wv, bList.toArray());
            list.add(b);
            return list;
        }
        return null;
    }

    /**
     * Compares store indices, not coordinates, so two indices holding the same position still
     * count as different.
     */
    public boolean contains(int vertPtr) {
        int size = verts.length;
        for (int i = 0; i < size; i++) {
            if (verts[i] == vertPtr)
                return true;
        }
        return false;
    }

    /**
     * 相交点插入到两个链中，并作为第一个相交连点
     *
     * @param cv0
     * @param cv1
     * @return
     */
    private int cutIntersectPoint(ArrayList<Node> cv0, ArrayList<Node> cv1) {
        int insCnt = 0;
        boolean findEnd = false;
        Node startNode0 = cv0.get(0);
        while (startNode0 != null) {
            Line2D line0;
            if (startNode0.next == null)
                line0 = new Line2D(wv.get(startNode0.vertPtr), wv.get(startNode0.getHead().vertPtr));
            else
                line0 = new Line2D(wv.get(startNode0.vertPtr), wv.get(startNode0.next.vertPtr));
            Node startNode1 = cv1.get(0);
            boolean hasIns = false;
            while (startNode1 != null) {
                Line2D line1;
                if (startNode1.next == null)
                    line1 = new Line2D(wv.get(startNode1.vertPtr), wv.get(startNode1.getHead().vertPtr));
                else
                    line1 = new Line2D(wv.get(startNode1.vertPtr), wv.get(startNode1.next.vertPtr));

                Vector2f ins = new Vector2f();
                // The getNodeIndex check ensures termination. After X is inserted after A, the
                // retested edge A→X meets the cutter at X, which already exists in cv0 and is
                // skipped.
                if (line0.intersect(line1, ins) == LineIntersect.SegmentsIntersect && getNodeIndex(cv0, ins) == -1) {
                    insCnt++;
                    int vptr = wv.add(ins);
                    Node node0 = new Node(vptr, true, true);// 内点
                    Node node1 = new Node(vptr, true, false);// 内点
                    cv0.add(node0);
                    cv1.add(node1);

                    node0.other = node1;
                    node1.other = node0;

                    startNode0.insertAfter(node0);
                    // 固定插在起始点
                    startNode1.insertAfter(node1);
                    // o is set on both partners when the end of the chain-1 edge lies to the right
                    // of the chain-0 edge, with a tolerance of 1e-6.
                    if (line0.getSide(line1.getPointB(), 0.000001f) == Line2D.PointSide.Right) {
                        node0.o = node1.o = true;
                    }
                    hasIns = true;
                    break;
                }
                startNode1 = startNode1.next;
            }
            if (!hasIns) {
                startNode0 = startNode0.next;
            }
        }
        return insCnt;
    }

    /**
     * 相交点插入到两个链中，并作为第一个相交连点
     *
     * @param cv0
     * @param cv1
     * @return
     */
    private int intersectPoint(ArrayList<Node> cv0, ArrayList<Node> cv1) {
        int insCnt = 0;
        boolean findEnd = false;
        Node startNode0 = cv0.get(0);
        while (startNode0 != null) {
            Line2D line0;
            if (startNode0.next == null)
                line0 = new Line2D(wv.get(startNode0.vertPtr), wv.get(startNode0.getHead().vertPtr));
            else
                line0 = new Line2D(wv.get(startNode0.vertPtr), wv.get(startNode0.next.vertPtr));
            Node startNode1 = cv1.get(0);
            boolean hasIns = false;
            while (startNode1 != null) {
                Line2D line1;
                if (startNode1.next == null)
                    line1 = new Line2D(wv.get(startNode1.vertPtr), wv.get(startNode1.getHead().vertPtr));
                else
                    line1 = new Line2D(wv.get(startNode1.vertPtr), wv.get(startNode1.next.vertPtr));

                Vector2f ins = new Vector2f();
                if (line0.intersect(line1, ins) == LineIntersect.SegmentsIntersect && getNodeIndex(cv0, ins) == -1) {
                    insCnt++;
                    int vptr = wv.add(ins);
                    Node node0 = new Node(vptr, true, true);// 内点
                    Node node1 = new Node(vptr, true, false);// 内点
                    cv0.add(node0);
                    cv1.add(node1);

                    node0.other = node1;
                    node1.other = node0;

                    startNode0.insertAfter(node0);
                    // 固定插在起始点
                    startNode1.insertAfter(node1);

                    if (line0.getSide(line1.getPointB(), 0.000001f) == Line2D.PointSide.Right) {
                        node0.o = node1.o = true;
                    }
                    hasIns = true;
                    break;
                }
                startNode1 = startNode1.next;
            }
            if (!hasIns) {
                startNode0 = startNode0.next;
            }
        }
        return insCnt;
    }

    /**
     * Returns the list position, not the chain order, of the first node whose stored point equals
     * the given one, or -1 if there is none.
     */
    private int getNodeIndex(ArrayList<Node> cv, Vector2f node) {
        for (int i = 0; i < cv.size(); i++) {
            if (wv.get(cv.get(i).vertPtr).equals(node))
                return i;
        }
        return -1;
    }

    /**
     * Builds a new reversed array rather than editing in place, so an array shared through copyTo
     * is left untouched. Bounds and the average do not depend on order, so init is not needed.
     */
    public void cw() {
        if (!isCW()) {
            int[] verts2 = new int[verts.length];
            int index = 0;
            for (int i = verts.length - 1; i >= 0; i--) {
                verts2[index++] = verts[i];
            }
            verts = verts2;
        }
    }

    //顺时针
    public boolean isCW() {
        if (verts == null || verts.length <= 0) {
            return false;
        }
        Vector2f topPt = getVertex(0);
        int topPtId = 0;
        for (int i = 1; i < verts.length; i++) {
            // Y轴小的点
            if ((topPt.getY() > getVertex(i).getY())) {
                topPt = getVertex(i);
                topPtId = i;
            } else if ((topPt.getY() == getVertex(i).getY()) &&
                    (topPt.getX() > getVertex(i).getX())) {// Y相等时，x轴小的点
                topPt = getVertex(i);
                topPtId = i;
            }
        }
        int lastId = (topPtId - 1) >= 0 ? (topPtId - 1) : (verts.length - 1);
        int nextId = (topPtId + 1) >= verts.length ? 0 : (topPtId + 1);

        Vector2f last = getVertex(lastId);
        Vector2f next = getVertex(nextId);

        // 极值点处前后两边的叉积，小于0为顺时针
        float r = multiply(last, next, topPt);
        return (r < 0.0f) ? true : false;
    }

    /**
     * 向量（a1,b1），（a2,b2）的叉积 cross = a1 * b2 – a2 * b1 >=0 a2b2在a1b1的左边 <0 a2b2在a1b1的右边
     */
    private float multiply(Vector2f p1, Vector2f p2, Vector2f p0) {
        return (((p1.getX() - p0.getX()) * (p2.getY() - p0.getY())) - ((p2.getX() - p0.getX()) * (p1.getY() - p0
                .getY())));
    }

}
