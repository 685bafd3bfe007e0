/*
 * Holds one convex polygon of the navigation map as an array of PNode vertices, plus an id and a
 * lazily computed center. The center, the average of the vertex positions, is cached on first use
 * and shared by expand and shrink, which move a vertex along the ray from that center. Segment and
 * polygon overlap tests combine a midpoint-inside check with strict edge crossing tests from
 * PUtils. Identity depends only on the id.
 */
package com.xy.map.pathfinder;

import com.xy.math.Vector2f;

/**
 * 凸多边形信息
 * 
 * 
 */
public class Polygon {
	PNode[] verts;
	int id;
	Vector2f center;
	
	public Polygon(PNode[] verts) {
		this.verts = verts;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Computed once and then reused, so later changes to vertex positions do not move the cached
	 * center.
	 */
	public Vector2f getCenter() {
		if (center == null) {
			center = new Vector2f();
			for (int i = 0; i < verts.length; i++) {
				center.addLocal(verts[i].pos);
			}
			center.divideLocal(verts.length);
		}
		return center;
	}
	
	/**
	 * For example, with center (0,0), vertex (2,0) and dis 1, expand gives (3,0) and shrink gives
	 * (1,0).
	 */
	public Vector2f expand(int index, float dis) {
		if (this.center == null) {
			getCenter();
		}
		PNode node = verts[index];
		Vector2f dir = node.pos.subtract(this.center).normalize();
		Vector2f ret = node.pos.add(dir.multLocal(dis));
		return ret;
	}
	
	public Vector2f shrink(int index, float dis) {
		if (this.center == null) {
			getCenter();
		}
		PNode node = verts[index];
		Vector2f dir = node.pos.subtract(this.center).normalize();
		Vector2f ret = node.pos.subtract(dir.multLocal(dis));
		return ret;
	}
	
	public static byte getTag(boolean isTree) {
		return (byte) (isTree ? 1 : 2);
	}
	
	public PNode[] getVerts() {
		return verts;
	}
	
	/**
	 * Stops at the first edge of this polygon, including the closing edge from the last vertex
	 * back to the first, that the other polygon reports as overlapping.
	 */
	public boolean hasFocusPolygon(Polygon other) {
		boolean found = false;
		{
			int len = verts.length;
			for (int k = 0; k < len; k++) {// 逐条边检测
				Vector2f p1, p2;
				p1 = verts[k].pos;
				if (k + 1 < len)
					p2 = verts[k + 1].pos;
				else
					p2 = verts[0].pos;
				
				if (other.hasFocusPolygon(p1.x, p1.y, p2.x, p2.y)) {
					found = true;
					break;
				}
				if (found){
					break;
				}
			}
		}
		return found;
	}
	
	public boolean hasFocusPolygon(Vector2f v1, Vector2f v2) {
		return hasFocusPolygon(v1.x, v1.y, v2.x, v2.y);
	}
	
	public boolean hasFocusPolygon(float x1, float y1, float x2, float y2) {
		// 首先看看中点在不在多边形内。
		float cx = x1 + (x2 - x1) / 2;
		float cy = y1 + (y2 - y1) / 2;
		if (InPolygon(cx, cy)) {
			return true;
		}
		
		boolean found = false;
		{
			int len = verts.length;
			for (int k = 0; k < len; k++) {// 逐条边检测
				Vector2f pt3, pt4;
				pt3 = verts[k].pos;
				if (k + 1 < len)
					pt4 = verts[k + 1].pos;
				else
					pt4 = verts[0].pos;
				
				if (PUtils.hasFocus(x1, y1, x2, y2, pt3.x, pt3.y, pt4.x, pt4.y)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	public boolean InPolygon(Vector2f pos) {
		return InPolygon(pos.x, pos.y);
	}
	
	/**
	 * Casts a horizontal ray to the right and counts edge crossings; the second argument is
	 * compared with the vertices' y values. Edge y ranges are half-open, so a shared vertex counts
	 * once. For the square (0,0)-(2,2) and point (1,1), only the edge at x=2 crosses, giving 1,
	 * which is odd, so inside.
	 */
	public boolean InPolygon(float x, float z) {
		int nCross = 0;
		int len = verts.length;
		for (int i = 0; i < len; i++) {
			Vector2f p1 = verts[i].pos;
			Vector2f p2 = verts[(i + 1) % len].pos;
			if (p1.y == p2.y)
				continue;
			if (z < Math.min(p1.y, p2.y))
				continue;
			if (z >= Math.max(p1.y, p2.y))
				continue;
			
			float xx = (z - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
			if (xx > x)
				nCross++;
		}
		return (nCross % 2 == 1);
	}
	
	/**
	 * Two polygons with the same id are equal whatever their vertices.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		Polygon polygon = (Polygon) obj;
		if (polygon == null) {
			return false;
		}
		return hashCode() == polygon.hashCode();
	}
}
