package com.xy.map.de2;

import com.xy.log.SLog;
import com.xy.math.Vector2f;

import java.util.ArrayList;

/**
 * Polygon over a list of points (obstacle and safe areas of a map). union and cut link both
 * outlines into Node lists, insert the crossing points into both and trace the result along them.
 */
public class PolygonEx {
	public ArrayList<Vector2f> points;
	protected Rect rectangle;

	public PolygonEx(ArrayList<Vector2f> points) {
		this.points = points;
		init();
	}

	/**
	 * Recomputes the bounds; call it after points change.
	 */
	public void init() {
		float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE, maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
		for (Vector2f tp : points) {
			minx = Math.min(minx, tp.x);
			miny = Math.min(miny, tp.y);
			maxx = Math.max(maxx, tp.x);
			maxy = Math.max(maxy, tp.y);
		}
		rectangle = new Rect(minx, miny, maxx - minx, maxy - miny);
	}

	/**
	 * other receives the same list, not a copy.
	 */
	public void copyTo(PolygonEx other) {
		other.points = points;
		other.init();
	}

	public Rect rectangle() {
		return rectangle;
	}

	/**
	 * Turns every point angle degrees counterclockwise about center, in place.
	 */
	public void rotate(Vector2f center, float angle) {
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		for (Vector2f p : points) {
			float dx = p.x - center.x;
			float dy = p.y - center.y;
			p.set(center.x + dx * cos - dy * sin, center.y + dx * sin + dy * cos);
		}
		init();
	}

	/**
	 * Only the two endpoints of the segment, pulled in by 0.5 at each end, are tested.
	 */
	public boolean inPolygon(Line2D line) {
		Line2D line2 = line.shrink(0.5f);
		return inPolygon(line2.getPointA()) && inPolygon(line2.getPointB());
	}

	public boolean inPolygon(Vector2f pos) {
		return inPolygon(pos.x, pos.y);
	}

	/**
	 * Even-odd ray cast toward +x, z compared against point y. A point on a left edge is inside,
	 * one on a right edge outside.
	 */
	public boolean inPolygon(float x, float z) {
		int nCross = 0;
		int len = points.size();
		for (int i = 0; i < len; i++) {
			Vector2f p1 = points.get(i);
			Vector2f p2 = points.get((i + 1) % len);
			// horizontal edges never cross the ray
			if (p1.y == p2.y) {
				continue;
			}
			// half-open [min, max) counts a shared vertex once
			if (z < Math.min(p1.y, p2.y) || z >= Math.max(p1.y, p2.y)) {
				continue;
			}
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
	 * @return 合并后的多边形列表，无交点时为null
	 */
	public ArrayList<PolygonEx> union(PolygonEx polygon) {
		if (!rectangle().intersects(polygon.rectangle())) {
			return null;
		}
		ArrayList<Node> cv0 = toNodes(points, true);
		ArrayList<Node> cv1 = toNodes(polygon.points, false);
		if (intersectPoint(cv0, cv1) > 0) {
			return linkToPolygon(cv0, cv1);
		}
		return null;
	}

	/**
	 * 切割: both polygons are made clockwise first (the argument in place). Returns the piece
	 * traced from this polygon and the reversed cutter, or null when the outlines do not cross.
	 */
	public ArrayList<PolygonEx> cut(PolygonEx polygon) {
		if (!rectangle().intersects(polygon.rectangle())) {
			return null;
		}
		cw();
		polygon.cw();
		ArrayList<Node> cv0 = toNodes(points, true);
		ArrayList<Node> cv1 = toNodes(polygon.points, false);
		if (intersectPoint(cv0, cv1) > 0) {
			return cutLinkToPolygon(cv0, cv1);
		}
		return null;
	}

	/**
	 * Open linked list of the points: the last node's next is null, walks wrap through getHead().
	 */
	private static ArrayList<Node> toNodes(ArrayList<Vector2f> pts, boolean isMain) {
		ArrayList<Node> cv = new ArrayList<Node>();
		for (int i = 0; i < pts.size(); i++) {
			Node node = new Node(pts.get(i), false, isMain);
			if (i > 0) {
				cv.get(i - 1).next = node;
				node.prev = cv.get(i - 1);
			}
			cv.add(node);
		}
		return cv;
	}

	/**
	 * Traces one polygon from each unprocessed crossing of cv0, switching lists at crossings.
	 */
	private ArrayList<PolygonEx> linkToPolygon(ArrayList<Node> cv0, ArrayList<Node> cv1) {
		ArrayList<PolygonEx> rtV = new ArrayList<PolygonEx>();
		for (Node testNode : cv0) {
			if (testNode.inside && !testNode.processed) {
				ArrayList<Vector2f> rcNodes = new ArrayList<Vector2f>();
				while (testNode != null) {
					testNode.processed = true;
					if (testNode.inside) {
						testNode.other.processed = true;
						if (testNode.outer != testNode.isMain) {
							testNode = testNode.other;
						}
					}
					rcNodes.add(testNode.v);
					testNode = testNode.next == null ? testNode.getHead() : testNode.next;
					if (testNode.v.equals(rcNodes.get(0))) {
						break;
					}
				}
				rtV.add(new PolygonEx(rcNodes));
			}
		}
		SLog.info("union rtV=" + rtV.size());
		return rtV;
	}

	/**
	 * Keeps the first loop traced from cv0 (switching to the reversed cutter at crossings) and the
	 * reversed cutter outline itself.
	 */
	private ArrayList<PolygonEx> cutLinkToPolygon(ArrayList<Node> cv0, ArrayList<Node> cv1) {
		ArrayList<Vector2f> rcNodes = new ArrayList<Vector2f>();
		// cv1.get(0) is still the head before reversing: inserted nodes are only appended to cv1
		cv1.get(0).revert();// 将cutter 反转
		for (int i = 0; i < cv0.size() && rcNodes.isEmpty(); i++) {
			Node testNode = cv0.get(i);
			if (testNode.inside && !testNode.processed) {
				do {
					testNode.processed = true;
					if (testNode.inside) {
						testNode.other.processed = true;
						if (testNode.outer == testNode.isMain) {
							testNode = testNode.other;
						}
					}
					rcNodes.add(testNode.v);
					testNode = testNode.next == null ? testNode.getHead() : testNode.next;
					// a walk longer than both outlines together never returns to its start
					if (rcNodes.size() > cv0.size() + cv1.size()) {
						throw new IllegalArgumentException("cut does not close");
					}
				} while (!testNode.v.equals(rcNodes.get(0)));
			}
		}
		if (rcNodes.isEmpty()) {
			return null;
		}
		ArrayList<PolygonEx> list = new ArrayList<PolygonEx>();
		list.add(new PolygonEx(rcNodes));
		list.add(new PolygonEx(cv1.get(0).getVector2fList()));
		return list;
	}

	/**
	 * Inserts every crossing of the two outlines into both lists, linking the pair through other.
	 * A pair is outer when the crossing edge of cv1 leaves toward the right of cv0's edge.
	 */
	private int intersectPoint(ArrayList<Node> cv0, ArrayList<Node> cv1) {
		int insCnt = 0;
		Node startNode0 = cv0.get(0);
		while (startNode0 != null) {
			Line2D line0 = edgeOf(startNode0);
			boolean hasIns = false;
			for (Node startNode1 = cv1.get(0); startNode1 != null; startNode1 = startNode1.next) {
				Line2D line1 = edgeOf(startNode1);
				Vector2f ins = new Vector2f();
				if (line0.intersect(line1, ins) == LineIntersect.SegmentsIntersect && getNodeIndex(cv0, ins) == -1) {
					insCnt++;
					Node node0 = new Node(ins, true, true);// 内点
					Node node1 = new Node(ins, true, false);// 内点
					cv0.add(node0);
					cv1.add(node1);
					node0.other = node1;
					node1.other = node0;
					startNode0.insertAfter(node0);
					startNode1.insertAfter(node1);
					if (line0.getSide(line1.getPointB(), 0.000001f) == Line2D.PointSide.Right) {
						node0.outer = node1.outer = true;
					}
					hasIns = true;
					break;
				}
			}
			// after a crossing the shortened edge from the same node is tested again
			if (!hasIns) {
				startNode0 = startNode0.next;
			}
		}
		return insCnt;
	}

	private static Line2D edgeOf(Node node) {
		return new Line2D(node.v, (node.next == null ? node.getHead() : node.next).v);
	}

	private static int getNodeIndex(ArrayList<Node> cv, Vector2f v) {
		for (int i = 0; i < cv.size(); i++) {
			if (cv.get(i).v.equals(v))
				return i;
		}
		return -1;
	}

	public void cw() {
		if (!isCW()) {
			ArrayList<Vector2f> reversed = new ArrayList<Vector2f>(points.size());
			for (int i = points.size() - 1; i >= 0; i--) {
				reversed.add(points.get(i));
			}
			points = reversed;
		}
	}

	//顺时针
	public boolean isCW() {
		if (points == null || points.isEmpty()) {
			return false;
		}
		// the lowest point (lowest x on ties) is always convex, so the turn there gives the winding
		int topPtId = 0;
		Vector2f topPt = points.get(0);
		for (int i = 1; i < points.size(); i++) {
			Vector2f p = points.get(i);
			if (topPt.y > p.y || (topPt.y == p.y && topPt.x > p.x)) {
				topPt = p;
				topPtId = i;
			}
		}
		int size = points.size();
		Vector2f last = points.get((topPtId - 1 + size) % size);
		Vector2f next = points.get((topPtId + 1) % size);
		// 极值点处前后两边的叉积，小于0为顺时针
		float r = (last.x - topPt.x) * (next.y - topPt.y) - (next.x - topPt.x) * (last.y - topPt.y);
		return r < 0.0f;
	}
}
