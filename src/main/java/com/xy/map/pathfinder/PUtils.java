package com.xy.map.pathfinder;

import com.xy.log.SLog;
import com.xy.math.Vector2f;

/**
 * Geometry helpers for the pathfinder. The intersection tests here count only proper crossings. A
 * segment that only touches the other at an endpoint, or lies on the same line, never counts.
 */
public class PUtils {
	/**
	 * Three-way sign with a 0.0001 tolerance, so values that close to zero count as zero.
	 */
	static int dblcmp(float d) {
		if (Math.abs(d) < 0.0001f) {
			return 0;
		}
		return (d > 0) ? 1 : -1;
	}
	
	/**
	 * 2D cross product; positive when (x2,y2) turns counterclockwise from (x1,y1).
	 */
	static float det(float x1, float y1, float x2, float y2) {
		return x1 * y2 - x2 * y1;
	}
	
	// 叉积
	static float cross(Vector2f a, Vector2f b, Vector2f c) {
		// Twice the signed area of triangle abc: positive when c is on the counterclockwise side
		// of a->b, zero when collinear within tolerance.
		return det(b.x - a.x, b.y - a.y, c.x - a.x, c.y - a.y);
	}
	
	static float cross(float ax, float ay, float bx, float by, float cx, float cy) {
		return det(bx - ax, by - ay, cx - ax, cy - ay);
	}
	
	static float dotdet(float x1, float y1, float x2, float y2) {
		return x1 * x2 + y1 * y2;
	}
	
	static float dot(Vector2f a, Vector2f b, Vector2f c) {
		// 长度乘积 * cos夹角
		return dotdet(b.x - a.x, b.y - a.y, c.x - a.x, c.y - a.y);
	}
	
	/**
	 * 1 when the angle at a between ab and ac is acute, -1 when obtuse, 0 near a right angle.
	 */
	static int betweenCmp(Vector2f a, Vector2f b, Vector2f c) {
		return dblcmp(dot(a, b, c));
	}
	
	/**
	 * 返回结果，并把交点设置在intersectionPoint中
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @param d
	 * @param intersectionPoint
	 * @return
	 */
	public static boolean segcross(Vector2f a, Vector2f b, Vector2f c, Vector2f d, Vector2f intersectionPoint) {
		// 在两端点不同侧时
		float s1 = cross(a, b, c);
		int d1 = dblcmp(s1);
		float s2 = cross(a, b, d);
		int d2 = dblcmp(s2);
		int d3 = dblcmp(cross(c, d, a));
		int d4 = dblcmp(cross(c, d, b));
		// d1,d2 不同侧 d3,d4 不同侧 叉积乘机为负
		if (((d1 ^ d2) == -2) && ((d3 ^ d4) == -2)) {
			// Interpolates from c to d by the signed areas. s1 and s2 have opposite signs and each
			// is at least 0.0001 in size, so s2 - s1 is never zero. Example: a(0,0) b(2,0) c(1,-1)
			// d(1,1) gives s1=-2, s2=2, point (4/4, 0/4) = (1,0).
			float x = (c.x * s2 - d.x * s1) / (s2 - s1);
			float y = (c.y * s2 - d.y * s1) / (s2 - s1);
			intersectionPoint.set(x, y);
			return true;
		}
		// intersectionPoint is left unchanged when there is no crossing.
		return false;
		
	}
	
	/**
	 * 返回结果，并把交点return
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @param d
	 * @return
	 */
	public static Vector2f segcross(Vector2f a, Vector2f b, Vector2f c, Vector2f d) {
		// 忽略端点
		float s1 = cross(a, b, c);
		int d1 = dblcmp(s1);
		float s2 = cross(a, b, d);
		int d2 = dblcmp(s2);
		int d3 = dblcmp(cross(c, d, a));
		int d4 = dblcmp(cross(c, d, b));
		// d1,d2 不同侧 d3,d4 不同侧 叉积乘机为负
		Vector2f r = null;
		if (((d1 ^ d2) == -2) && ((d3 ^ d4) == -2)) {
			float x = (c.x * s2 - d.x * s1) / (s2 - s1);
			float y = (c.y * s2 - d.y * s1) / (s2 - s1);
			r = new Vector2f(x, y);
		}
		// null when the segments do not properly cross.
		return r;
	}
	
	/**
	 * The bounding-box rejection below returns early when both ends of ab lie strictly beyond both
	 * c and d on one axis. Strict comparisons let touching boxes fall through to the cross-product
	 * test.
	 */
	public static Vector2f segcross(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
		// 快速排斥试验
		// 忽略端点
		if ((ax < cx && bx < cx) && (ax < dx && bx < dx)) // 都在线段就都在ac的左边
		{
			return null;
		}
		if ((ax > cx && bx > cx) && (ax > dx && bx > dx)) // 都在线段就都在ac的右边
		{
			return null;
		}
		if ((ay < cy && by < cy) && (ay < dy && by < dy)) // 都在线段就都在ac的下面
		{
			return null;
		}
		if ((ay > cy && by > cy) && (ay > dy && by > dy)) // 都在线段就都在ac的上面
		{
			return null;
		}
		
		// 忽略端点
		float s1 = cross(ax, ay, bx, by, cx, cy);
		int d1 = dblcmp(s1);
		float s2 = cross(ax, ay, bx, by, dx, dy);
		int d2 = dblcmp(s2);
		int d3 = dblcmp(cross(cx, cy, dx, dy, ax, ay));
		int d4 = dblcmp(cross(cx, cy, dx, dy, bx, by));
		// d1,d2 不同侧 d3,d4 不同侧 叉积乘机为负
		Vector2f r = null;
		if (((d1 ^ d2) == -2) && ((d3 ^ d4) == -2)) {
			float x = (cx * s2 - dx * s1) / (s2 - s1);
			float y = (cy * s2 - dy * s1) / (s2 - s1);
			r = new Vector2f(x, y);
		}
		return r;
	}
	
	/**
	 * 返回结果，并把交点设置在intersectionPoint中
	 * 
	 * @param intersectionPoint
	 * @return
	 */
	public static boolean segcross(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy, Vector2f intersectionPoint) {
		// 快速排斥试验
		// 忽略端点
		if ((ax < cx && bx < cx) && (ax < dx && bx < dx)) // 都在线段就都在ac的左边
		{
			return false;
		}
		if ((ax > cx && bx > cx) && (ax > dx && bx > dx)) // 都在线段就都在ac的右边
		{
			return false;
		}
		if ((ay < cy && by < cy) && (ay < dy && by < dy)) // 都在线段就都在ac的下面
		{
			return false;
		}
		if ((ay > cy && by > cy) && (ay > dy && by > dy)) // 都在线段就都在ac的上面
		{
			return false;
		}
		
		// 忽略端点
		float s1 = cross(ax, ay, bx, by, cx, cy);
		int d1 = dblcmp(s1);
		float s2 = cross(ax, ay, bx, by, dx, dy);
		int d2 = dblcmp(s2);
		int d3 = dblcmp(cross(cx, cy, dx, dy, ax, ay));
		int d4 = dblcmp(cross(cx, cy, dx, dy, bx, by));
		// d1,d2 不同侧 d3,d4 不同侧 叉积乘机为负
		Vector2f r = null;
		if (((d1 ^ d2) == -2) && ((d3 ^ d4) == -2)) {
			float x = (cx * s2 - dx * s1) / (s2 - s1);
			float y = (cy * s2 - dy * s1) / (s2 - s1);
			intersectionPoint.set(x, y);
			return true;
		}
		return false;
	}
	
	/**
	 * 是否相交
	 * 
	 * @param ax
	 * @param ay
	 * @param bx
	 * @param by
	 * @param cx
	 * @param cy
	 * @param dx
	 * @param dy
	 * @return
	 */
	public static boolean hasFocus(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
		// 快速排斥试验
		// 忽略端点
		if ((ax < cx && bx < cx) && (ax < dx && bx < dx)) // 都在线段就都在ac的左边
		{
			return false;
		}
		if ((ax > cx && bx > cx) && (ax > dx && bx > dx)) // 都在线段就都在ac的右边
		{
			return false;
		}
		if ((ay < cy && by < cy) && (ay < dy && by < dy)) // 都在线段就都在ac的下面
		{
			return false;
		}
		if ((ay > cy && by > cy) && (ay > dy && by > dy)) // 都在线段就都在ac的上面
		{
			return false;
		}
		
		// 忽略端点
		int d1 = dblcmp(cross(ax, ay, bx, by, cx, cy));
		int d2 = dblcmp(cross(ax, ay, bx, by, dx, dy));
		int d3 = dblcmp(cross(cx, cy, dx, dy, ax, ay));
		int d4 = dblcmp(cross(cx, cy, dx, dy, bx, by));
		// d1,d2 不同侧 d3,d4 不同侧 叉积乘机为负
		if (((d1 ^ d2) == -2) && ((d3 ^ d4) == -2)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 是否相交
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @param d
	 * @return
	 */
	public static boolean hasFocus(Vector2f a, Vector2f b, Vector2f c, Vector2f d) {
		// 快速排斥试验
		// 忽略端点
		if ((a.x < c.x && b.x < c.x) && (a.x < d.x && b.x < d.x)) // 都在线段就都在ac的左边
		{
			return false;
		}
		if ((a.x > c.x && b.x > c.x) && (a.x > d.x && b.x > d.x)) // 都在线段就都在ac的右边
		{
			return false;
		}
		if ((a.y < c.y && b.y < c.y) && (a.y < d.y && b.y < d.y)) // 都在线段就都在ac的下面
		{
			return false;
		}
		if ((a.y > c.y && b.y > c.y) && (a.y > d.y && b.y > d.y)) // 都在线段就都在ac的上面
		{
			return false;
		}
		
		// 忽略端点
		int d1 = dblcmp(cross(a, b, c));
		int d2 = dblcmp(cross(a, b, d));
		int d3 = dblcmp(cross(c, d, a));
		int d4 = dblcmp(cross(c, d, b));
		// d1,d2 不同侧 d3,d4 不同侧 叉积乘机为负
		if (((d1 ^ d2) == -2) && ((d3 ^ d4) == -2)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Compares only directions, not positions. It is true when pos3->pos4 points within about 11.5
	 * degrees of pos1->pos2, since pos1-pos2 is the reversed direction.
	 */
	public static boolean online(Vector2f pos1, Vector2f pos2, Vector2f pos3, Vector2f pos4) {
		// 标准化方向向量Normalize
		
		float dot = pos4.subtract(pos3).normalize().dot(pos1.subtract(pos2).normalize());
		if (dot < -0.98) {
			return true;
		} else {
			return false;
		}
		
	}
	
	public static boolean online(Vector2f pos1, Vector2f pos2, Vector2f target) {
		// The vectors from target to each end are nearly opposite only when target sits between
		// pos1 and pos2. The angle pos1-target-pos2 must exceed about 168.5 degrees, so the
		// allowed offset from the line grows with segment length.
		float dot = target.subtract(pos1).normalize().dot(target.subtract(pos2).normalize());
		// 设置夹角判断距离
		if (dot < -0.98) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean online(float x1, float y1, float x2, float y2, Vector2f target) {
		Vector2f pos1 = new Vector2f(x1, y1);
		Vector2f pos2 = new Vector2f(x2, y2);
		return online(pos1, pos2, target);
	}
	
	/**
	 * 获取点在直线（线段）上的正投影坐标
	 * 
	 * @param x1
	 *            线段起点X
	 * @param y1
	 *            线段起点Y
	 * @param x2
	 *            线段终点X
	 * @param y2
	 *            线段终点Y
	 * @param point
	 *            要判断的点
	 * @return 正投影
	 */
	public static Vector2f getVerticalPosOnLink(float x1, float y1, float x2, float y2, Vector2f point) {
		Vector2f pos1 = new Vector2f(x1, y1);
		Vector2f pos2 = new Vector2f(x2, y2);
		return getVerticalPosOnLink(pos1, pos2, point);
	}
	
	/**
	 * 获取点在直线（线段）上的正投影坐标
	 * 
	 * @param linePoint1
	 *            线段的起点坐标
	 * @param linePoint2
	 *            线段的终点坐标
	 * @param point
	 *            要被投影的点坐标
	 * @return 点在线段上的正投影点
	 */
	public static Vector2f getVerticalPosOnLink(Vector2f linePoint1, Vector2f linePoint2, Vector2f point) {
		// 正投影：直线PS与PT垂直后。T'就是T所在垂线与PS的交点，就是正投影点
		// PT
		Vector2f vec1 = point.subtract(linePoint1);
		// b
		Vector2f vec2 = linePoint2.subtract(linePoint1);
		
		// 把PT独到PS方向上得到T'表示
		
		Vector2f vecProj = vec1.project(vec2);
		Vector2f pos = linePoint1.add(vecProj);
		
		// pos lies on the line, so these directions are either opposite (foot between the
		// endpoints) or equal. A projection beyond either end returns null.
		float dot = pos.subtract(linePoint1).normalize().dot(pos.subtract(linePoint2).normalize());
		if (dot < -0.98) {
			return pos;
		} else {
			return null;
		}
	}
	
	/**
	 * 点到线段,直线距离
	 * 
	 * @param pa 线段的起点
	 * @param pb 线段的终点
	 * @param point 线段外的点
	 * @return 点到直线的距离
	 */
	public static float dis(Vector2f pa, Vector2f pb, Vector2f point) {
		// 点到直线的距离计算公式得到
		Vector2f v1 = pb.subtract(pa);
		Vector2f v2 = point.subtract(pa);
		
		// Signed distance to the infinite line, not the segment; positive on the counterclockwise
		// side of pa->pb. Example: pa(0,0) pb(2,0) point(1,3) gives 6/2 = 3; point(1,-3) gives -3.
		float s = det(v1.x, v1.y, v2.x, v2.y);
		// pa and pb must differ; a zero length makes the float division yield NaN or infinity.
		float dLen = v1.length();
		float h = s / dLen;
		return h;
	}
	
	public static void main(String[] args) {
		Vector2f p1 = new Vector2f(0.1f, 0.1f);
		Vector2f p2 = new Vector2f(0, 1);
		Vector2f p3 = new Vector2f(1.1f, 0.1f);
		Vector2f p4 = new Vector2f(1, 1);
		
		SLog.info(PUtils.hasFocus(p1, p4, p2, p3));
	}
}
