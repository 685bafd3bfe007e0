/*
 * Triangulates the map's vertices by brute force, constrained by polygon outlines. createDelaunay
 * adds three super-triangle corners to wv and collects every polygon's closed outline into edgeV.
 * It then tries every ordered triple of vertices and keeps a triangle only when no other vertex
 * lies strictly inside its circumcircle, none of its sides crosses an outline or an already
 * accepted edge, and it neither equals nor intersects a kept triangle. A second pass joins each
 * outline edge to each vertex. The helpers read the fields that createDelaunay sets, so
 * createDelaunay must run first.
 */
package com.xy.map.triangulation;

import com.xy.log.SLog;
import com.xy.math.FastMath;
import com.xy.math.Vector2f;

import java.util.ArrayList;
import java.util.List;

/**
 * Delaunay三角形剖分
 *
 */
public class Delaunay {
	/**
	 * Threshold for the collinearity test in circumCircle; the horizontal-side tests there write
	 * out the same value.
	 */
	public static final float EPSILON=0.000001f;
	private ArrayList<Polygon2> polygonV;//多边型集合
	private WorldVertex wv;//顶点集合
	private ArrayList<Line2D> edgeV;//多边型边集合
	private ArrayList<Line2D> newEdgeV;//新生成的边
	private ArrayList<Triangle> triangleV;//三角形集合
	private Triangle superTri;//超级三角形


	public ArrayList<Triangle> createDelaunay(WorldVertex wv,ArrayList<Polygon2> polyV){//生成三角形集合

		this.wv=wv;//在外面初始化

		// The super corners lie at ±10000 on each axis, so they join every later vertex loop.
		Vector2f v1=new Vector2f(-10000,-10000);
		Vector2f v2=new Vector2f(0,10000);
		Vector2f v3=new Vector2f(10000,-10000);
		superTri=new Triangle(v1,v2,v3);
		triangleV=new ArrayList<Triangle>();

		triangleV.add(superTri);
		wv.add(v1);
		wv.add(v2);
		wv.add(v3);

		polygonV=polyV;//多边型集合
		initData(polygonV);
		// Taken after the super corners are added, so all four loops include them.
		int size=wv.size();
		// The same three points are reached in up to six orders; containsTriangle is what turns
		// away the repeats.
		for(int i=0;i<size;i++){//顶点集合循环1
			Vector2f p1=wv.get(i);
			for(int k=0;k<size;k++){//顶点集合循环2
				Vector2f p2=wv.get(k);
				if(p1.equals(p2)){
					continue;
				}
				for(int m=0;m<size;m++){//顶点集合循环3
					Vector2f p3=wv.get(m);
					if(p3.equals(p1)||p3.equals(p2)){
						continue;
					}
					Circle circle=circumCircle(p1,p2,p3);//外接圆
					if(circle==null){
						continue;
					}
					boolean isOk=true;//是否符合要求
					for(int n=0;n<size;n++){//顶点集合循环4,判读是否有顶点在当前外接圆内
						Vector2f p4=wv.get(n);
						if(p4.equals(p1)||p4.equals(p2)||p4.equals(p3)){
							continue;
						}
						if(circle.inCircle(p4)){
							isOk=false;
							break;
						}
					}
					if(isOk){//到了这一步的三角形直接添加到三角形集合
						Triangle tri=new Triangle(p1,p2,p3);
						// Acceptance depends on visiting order, because sides kept here go into
						// newEdgeV and can block later triangles.
						if(isVisibleIn2Point(p1,p2)&&isVisibleIn2Point(p1,p3)&&
								isVisibleIn2Point(p2,p3)&&!containsTriangle(tri)&&!interscetTriangle(tri)){
							triangleV.add(tri);
							Line2D l1=new Line2D(p1,p2);
							Line2D l2=new Line2D(p2,p3);
							Line2D l3=new Line2D(p3,p1);
							// Outline edges are already in edgeV, so only interior sides are
							// recorded; newEdgeV itself is not checked for duplicates.
							if(indexOfVector(l1, edgeV)<0){
								newEdgeV.add(l1);
							}
							if(indexOfVector(l2, edgeV)<0){
								newEdgeV.add(l2);
							}
							if(indexOfVector(l3, edgeV)<0){
								newEdgeV.add(l3);
							}

						}
					}
				}
			}
		}
		//增加轮廓边做为三角形
		int size2=edgeV.size();
		// Second pass without the circumcircle test: each outline edge is paired with every
		// vertex, under the same visibility and overlap checks.
		for(int i=0;i<size2;i++){//边集合循环
			Line2D line=edgeV.get(i);
			for(int k=0;k<size;k++){//点集合循环
				Vector2f p1=line.getPointA();
				Vector2f p2=line.getPointB();
				Vector2f p3=wv.get(k);
				if(p1.equals(p2)||p1.equals(p3)||p2.equals(p3)){
					continue;
				}
				Triangle tri=new Triangle(p1,p2,p3);
				if(isVisibleIn2Point(p1,p2)&&isVisibleIn2Point(p1,p3)&&
						isVisibleIn2Point(p2,p3)&&!containsTriangle(tri)&&!interscetTriangle(tri)){
					triangleV.add(tri);
				}
			}
		}
		// The super triangle only seeded the search and covers the whole map, so it is not returned.
		triangleV.remove(superTri);
		return triangleV;

	}

	/**
	 * Scans the whole list with no early exit and returns true if any entry is equal.
	 */
	private boolean  containsTriangle(Triangle tri){
		boolean ret=false;
		for(int i=0;i<triangleV.size();i++){
			Triangle t=triangleV.get(i);
			if(t.equals(tri)){
				ret=true;
			}
		}
		return ret;
	}
	private boolean interscetTriangle(Triangle triangle){
		for(int i=0;i<triangleV.size();i++){
			Triangle t=triangleV.get(i);
			if(t.interscetTriangle(triangle)){
				return true;
			}
		}
		return false;
	}


	/**
	 * Resets both edge lists on each call; outline direction follows the vertex order left by
	 * cw().
	 */
	private void initData( ArrayList<Polygon2> polyV){
		edgeV=new ArrayList<Line2D>();
		newEdgeV=new ArrayList<Line2D>();
		for(int i=0;i<polyV.size();i++){
			Polygon2 poly=polyV.get(i);
			poly.cw();//顶点顺时针
			putEdge(edgeV,poly.verts);//边集合
		}
	}

	/**
	 * vertPtrs are indexes into wv, joined in order and then closed, so [4,7,9] gives 4-7, 7-9 and
	 * 9-4; fewer than three indexes add nothing.
	 */
	private void putEdge(List<Line2D> dstV, int[] vertPtrs) {
		if (vertPtrs.length < 3) {
			return;
		}

		Vector2f p1 = wv.get(vertPtrs[0]);
		for (int i = 1; i < vertPtrs.length; i++) {
			Vector2f p2 = wv.get(vertPtrs[i]);
			dstV.add(new Line2D(p1, p2));
			p1 = p2;
		}

		Vector2f p2 = wv.get(vertPtrs[0]);
		dstV.add(new Line2D(p1, p2));
	}

	/**
	 * Order-independent: A-B matches both A-B and B-A.
	 */
	public boolean line2DEquals(Line2D one,Line2D tow){
		return (one.getPointA().equals(tow.getPointA())&&one.getPointB().equals(tow.getPointB()))
				||(one.getPointA().equals(tow.getPointB())&&one.getPointB().equals(tow.getPointA()));
	}

	private int indexOfVector(Line2D line,ArrayList<Line2D> vector){
		for(int i=0;i<vector.size();i++){
			Line2D lt=vector.get(i);
			if(line2DEquals(lt,line)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * polygonV is only set by createDelaunay, so calling this earlier throws NullPointerException.
	 */
	public boolean inPolygon(Line2D line){
		for(int i=0;i< polygonV.size();i++){
			Polygon2 pe= polygonV.get(i);
			if(pe.inPolygon(line)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断顶点是否在多变型内
	 */
	public boolean inPolygon(Vector2f pos){
		for(int i=0;i< polygonV.size();i++){
			Polygon2 pe= polygonV.get(i);
			if(pe.inPolygon(pos)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Signed angle from s to e around o, in radians: o=(0,0), s=(1,0), e=(0,1) gives dot 0, acos 0
	 * = π/2, and cross product 1 > 0, so +π/2. Clamping keeps acos inside its domain despite
	 * rounding.
	 */
	private float lineAngle(Vector2f s,Vector2f o,Vector2f e){
		float dsx = s.x - o.x;
		float dsy = s.y - o.y;

		float dex = e.x - o.x;
		float dey = e.y - o.y;

		float cosfi = dsx * dex + dsy * dey;
		float norm = (dsx * dsx + dsy * dsy) * (dex * dex + dey * dey);
		cosfi = (float)(cosfi / Math.sqrt(norm));

		if (cosfi >= 1.0) return 0;
		if (cosfi <= -1.0) return -3.1415927f;

		float fi = FastMath.acos(cosfi);

		if (dsx * dey - dsy * dex > 0) return fi;

		return -fi;
	}


	/**
	 * Square enclosing the circle: center minus r on each axis, with 2r for both extents.
	 */
	private Rectangle circleBounds(Circle c){
		return new Rectangle(c.center.x-c.r,c.center.y-c.r,c.r*2f,c.r*2f);
	}


private Circle circumCircle(Vector2f p1,Vector2f p2,Vector2f p3){
		// If the three points are collinear, the perpendicular bisectors are parallel and never meet.
		if (Math.abs((p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y) * (p3.x - p1.x)) < EPSILON)	{
			SLog.info("CircumCircle: Points are coincident.");
			return null;
		}

		// Slopes of the perpendicular bisectors of p1p2 and p2p3; a zero y-difference makes these
		// infinite, which the branches below avoid.
		float m1 = -(p2.x - p1.x) / (p2.y - p1.y);
		float m2 = -(p3.x - p2.x) / (p3.y - p2.y);
		float mx1 = (p1.x + p2.x) / 2.0f;
		float mx2 = (p2.x + p3.x) / 2.0f;
		float my1 = (p1.y + p2.y) / 2.0f;
		float my2 = (p2.y + p3.y) / 2.0f;



		float xc;
		float yc;

		// A horizontal side has a vertical bisector, so x is its midpoint and y comes from the
		// other bisector. Example p1=(0,0), p2=(2,0), p3=(0,2): xc=1, m2=1, yc=1, so center (1,1)
		// and r=√2. Both sides cannot be horizontal, because the collinearity test already
		// rejected that case.
		if (Math.abs(p2.y - p1.y) < 0.000001f) {
			xc = (p2.x + p1.x) / 2.0f;
			yc = m2 * (xc - mx2) + my2;
		} else if (Math.abs(p3.y - p2.y) < 0.000001f){
			xc = (p3.x + p2.x) / 2.0f;
			yc = m1 * (xc - mx1) + my1;
		} else{
			// Where the two bisectors y=m(x-mx)+my cross.
			xc = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
			yc = m1 * (xc - mx1) + my1;
		}

		float dx = p2.x - xc;
		float dy = p2.y - yc;
		float rsqr = dx * dx + dy * dy;

		float r = FastMath.sqrt(rsqr);
		return new Circle(new Vector2f(xc,yc),r);

	}
	/**
	 * Only a proper crossing blocks the segment, and a hit at pa or pb does not, so triangles that
	 * share vertices still pass. Other outcomes, such as CoLinear or Parallel, never block.
	 * interscetVector is reused as the output of each intersect call.
	 */
	private boolean isVisibleIn2Point(Vector2f pa,Vector2f pb){//两个顶点之间是否可见
		Line2D linepapb=new Line2D(pa,pb);
		Vector2f interscetVector=new Vector2f();
		for(int k=0;k<edgeV.size();k++){
			Line2D lineTmp=edgeV.get(k);
			if(linepapb.intersect(lineTmp, interscetVector)==LineIntersect.SegmentsIntersect&&
					!pa.equals(interscetVector)&&!pb.equals(interscetVector)){
				return false;
			}
		}
		for(int k=0;k<newEdgeV.size();k++){
			Line2D lineTmp=newEdgeV.get(k);
			if(linepapb.intersect(lineTmp, interscetVector)==LineIntersect.SegmentsIntersect&&
					!pa.equals(interscetVector)&&!pb.equals(interscetVector)){
				return false;
			}
		}

		return true;
	}

	/**
	 * Counts a point within tolerance 0.1 of any line as on it, as judged by getSide.
	 */
	public boolean isOnLine(Vector2f pos,ArrayList<Line2D> lines){
		for (int k=0; k <lines.size(); k++) {
			if(lines.get(k).getSide(pos, 0.1f)== Line2D.PointSide.OnLine){
				return true;
			}
		}

		return false;
	}
	/**
	 * True if any line reports CoLinear with the given line.
	 */
	public boolean isOnLine(Line2D line,ArrayList<Line2D> lines){
		Vector2f intersectionPoint=new Vector2f();
		for (int m=0; m <lines.size(); m++) {
			Line2D curLine=lines.get(m);
			if(curLine.intersect(line,intersectionPoint)== LineIntersect.CoLinear){
				return true;
			}
		}

		return false;
	}
}
