/*
 * Triangulates the free space around obstacle polygons by brute force. createDelaunay gathers
 * every polygon vertex and boundary edge, encloses them in a fixed super triangle, and accepts a
 * triangle when its circumcircle holds no other vertex and its sides cross neither polygon edges
 * nor edges already created. Two further passes build triangles on polygon edges and on created
 * edges that have only one triangle. Triangles centred inside a polygon or touching the super
 * triangle are then dropped. The fields hold per-run state that initData resets, so createDelaunay
 * must run before the helpers that read them.
 */
package com.xy.map.de2;

import com.xy.log.SLog;
import com.xy.map.pathfinder.PUtils;
import com.xy.math.FastMath;
import com.xy.math.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class Delaunay {
	
	
	/**
	 * Tolerance for the circumcircle's horizontal checks and for getInitOutEdge's on-line test.
	 */
	public static final float EPSILON = 0.000001f;
	
	private ArrayList<PolygonEx> polygonV;//all src polygon created range
	
	/**
	 * Also receives the three super triangle corners, so they take part in the candidate search.
	 */
	private ArrayList<Vector2f>  vertexV;//polygon  Vector
	
	/**
	 * Obstacle boundary edges; a created side that matches one of these is not recorded in
	 * newEdgeV.
	 */
	private ArrayList<Line2D>    edgeV;  //polygon line
	
	/**
	 * Each created side with the triangles recorded against it; a count of one marks the side for
	 * the third pass.
	 */
	private ArrayList<Edge>		newEdgeV;//new poly line
	
	/**
	 * Holds the super triangle at index 0 until the final filter removes it.
	 */
	private ArrayList<Triangle>  triangleV;//result of trianle
	
	private int mapId;
	
	public ArrayList<Triangle> 
	    createDelaunay(int mapId,ArrayList<PolygonEx> polyV)
	{
		this.mapId = mapId;
		this.polygonV = polyV;
		initData(polygonV);
		// Corners of the super triangle; the last pass removes every triangle that uses one of
		// them, so only triangles between input vertices remain.
		Vector2f v1 = new Vector2f(-1000, -1000); 
		Vector2f v2 = new Vector2f(0, 1000); 
		Vector2f v3 = new Vector2f(1000, -1000); 
		vertexV.add(v1);
		vertexV.add(v2);
		vertexV.add(v3);
		Triangle superTri = new Triangle(v1,v2,v3);
		triangleV.add(superTri);
		
		// size is taken after the corners are added, so every pass below also tries them.
		int size = vertexV.size();
		
		// The first pass tries every ordered triple and scans all vertices for each one, so its
		// cost grows with the fourth power of the vertex count; each outer step is logged.
		for (int i=0;i<size;i++){
			SLog.info("mapId="+mapId+", size="+size+", handle="+i);
			Vector2f p1 = vertexV.get(i); 
			for(int k=0;k<size;k++){
				Vector2f p2 = vertexV.get(k);
				if (p1==p2){
					continue;
				}
				for (int m=0;m<size;m++){
					Vector2f p3 = vertexV.get(m);
					float dis1 = p1.distance(p2);
					float dis2 = p2.distance(p3);
					float dis3 = p3.distance(p1);
					// Triples with any side shorter than one unit are skipped, and so are triples
					// that repeat a point.
					if (dis1 < 1 || dis2 < 1 || dis3 < 1){
						continue;
					}
					if (p3==p1||p3==p2){
						continue;
					}
					
					// A null circle, which happens when all three y values are equal, leaves isOk
					// true, so such a triple still reaches the visibility checks.
					Circle circle = circumCircle(p1, p2, p3);
					boolean isOk = true;
					for (int n=0;n<size;n++){
						Vector2f p4 = vertexV.get(n);
						if (p4==p1||p4==p2||p4==p3){
							continue;
						}
						if (circle != null && circle.inCircle(p4)){
							isOk = false;
							break;
						}
					}
					if (isOk)
					{  
						Triangle tri = new Triangle(p1,p2,p3);
						// A triangle is accepted only if it sees along each side, is new, does not
						// overlap an accepted triangle and has its center outside every polygon.
						if ((isVisibleIn2Point(p1, p2)) && 
						    (isVisibleIn2Point(p1, p3)) && 
						    (isVisibleIn2Point(p2, p3)) && 
							(containsTriangle(tri) == false) && 
							(interscetTriangle(tri) == false) &&
							(inPolygon(tri.getCenter())==false)
						   )
					    {
							triangleV.add(tri);
							Line2D l1 = new Line2D(p1,p2);
							Line2D l2 = new Line2D(p2,p3);
							Line2D l3 = new Line2D(p3,p1);
							Edge e = null;
							// Sides lying on a polygon edge are not tracked; any other side is
							// found or added in newEdgeV and given this triangle, so a side shared
							// by two triangles ends up with two entries.
							if (indexOfVector(l1,edgeV) < 0) {
								int index = indexOfVector2(l1,newEdgeV);
								if (index < 0){
									e = new Edge(l1);
									newEdgeV.add(e);
								} else {
									e = newEdgeV.get(index);
								}
								e.triList.add(tri);
							}
							e = null;
							if (indexOfVector(l2,edgeV) < 0){
								int index = indexOfVector2(l2,newEdgeV);
								if (index < 0){
									e = new Edge(l2);
									newEdgeV.add(e);
								} else {
									e = newEdgeV.get(index);
								}
								e.triList.add(tri);
							}
							e = null;
							if (indexOfVector(l3,edgeV) < 0){
								int index = indexOfVector2(l3,newEdgeV);
								if (index < 0){
									e = new Edge(l3);
									newEdgeV.add(e);
								} else {
									e = newEdgeV.get(index);
								}
								e.triList.add(tri);
							}
						}
					}
				}
			}
		}
		
		// Second pass: each polygon edge is tried with every vertex as apex, without the
		// circumcircle test and with a half-unit minimum side length.
		int size2 = edgeV.size();
		for (int i=0;i<size2;i++){
			Line2D line = edgeV.get(i);
			for(int k=0;k<size;k++){
				Vector2f p1 = line.getPointA();
				Vector2f p2 = line.getPointB();
				Vector2f p3 = vertexV.get(k);
				float dis1 = p1.distance(p2);
				float dis2 = p2.distance(p3);
				float dis3 = p3.distance(p1);
				if (dis1 < 0.5f || dis2 < 0.5f || dis3 < 0.5f){
					continue;
				}
				if (p1.equals(p2)) continue;
				if (p1.equals(p3)) continue;
				if (p2.equals(p3)) continue;
				Triangle tri = new Triangle(p1,p2,p3);
				if (
					    (isVisibleIn2Point(p1, p2)) && 
					    (isVisibleIn2Point(p1, p3)) && 
					    (isVisibleIn2Point(p2, p3)) && 
						(containsTriangle(tri) == false) && 
						(interscetTriangle(tri) == false) &&
						(inPolygon(tri.getCenter())==false)
				   ){
					triangleV.add(tri);
					Line2D l2 = new Line2D(p2,p3);
					Line2D l3 = new Line2D(p3,p1);
					// Only the two sides other than the polygon edge are recorded, and only when
					// newEdgeV does not already hold them.
					if (indexOfVector(l2,edgeV) < 0){
						if (indexOfVector2(l2,newEdgeV) < 0){
							Edge e = new Edge(l2);
							newEdgeV.add(e);
							e.triList.add(tri);
						}
					}
					if (indexOfVector(l3,edgeV) < 0){
						if (indexOfVector2(l3,newEdgeV) < 0){
							Edge e = new Edge(l3);
							newEdgeV.add(e);
							e.triList.add(tri);
						}
					}
				}
			}
		}
		
		// Third pass: a created side with one triangle may receive another from any vertex;
		// visibility here is checked against polygon edges only, and the center test is skipped.
		size2 = newEdgeV.size();
		for (int i=0;i<size2;i++){
			Edge e = newEdgeV.get(i);
			if (e.triList.size() == 1){
				Line2D line = newEdgeV.get(i).line;
				for(int k=0;k<size;k++){
					Vector2f p1 = line.getPointA();
					Vector2f p2 = line.getPointB();
					Vector2f p3 = vertexV.get(k);
					if (p1.equals(p2)) continue;
					if (p1.equals(p3)) continue;
					if (p2.equals(p3)) continue;
					Triangle tri = new Triangle(p1,p2,p3);
					if (
						    (isVisibleIn2Point2(p1, p2)) && 
						    (isVisibleIn2Point2(p1, p3)) && 
						    (isVisibleIn2Point2(p2, p3)) && 
							(containsTriangle(tri) == false) && 
							(interscetTriangle(tri) == false)
					   ){
						triangleV.add(tri);
					}
				}
			}
		}
		
		// Iterating in reverse keeps indices valid during removal; triangles centered inside an
		// obstacle are dropped here.
		for (int i=triangleV.size()-1;i>=0;i--){
			Triangle t = triangleV.get(i);
			if (inPolygon(t.getCenter())){
				triangleV.remove(i);
			}
		}
		
		// Drops every triangle that touches a super triangle corner, which also removes the super
		// triangle itself.
		for (int i=triangleV.size()-1;i>=0;i--){
			Triangle t = triangleV.get(i);
			Vector2f p1 = t.getPointA();
			Vector2f p2 = t.getPointB();
			Vector2f p3 = t.getPointC();
			if (p1.equals(v1) || p1.equals(v2) || p1.equals(v3) || 
					p2.equals(v1)||p2.equals(v2)||p2.equals(v3) || 
					p3.equals(v1) || p3.equals(v2)|| p3.equals(v3)){
				triangleV.remove(i);
			}
		}
		SLog.info("triangle count="+triangleV.size());
		return triangleV;
	}
	
	
	/**
	 * Duplicates are found with Triangle.equals, compared against every accepted triangle.
	 */
	private boolean containsTriangle(Triangle tri)
	{
		boolean ret = false;
		for (int i=0;i<triangleV.size();i++){
			Triangle t = triangleV.get(i);
			if (t.equals(tri)){
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Index 0 is skipped so the super triangle, which is added first, is not compared.
	 */
	private boolean interscetTriangle(Triangle triangle)
	{
		for (int i=0;i<triangleV.size();i++) {
			if (i == 0) continue;
			Triangle t = triangleV.get(i);
			if (t.interscetTriangle(triangle)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each polygon is made clockwise before its points and closing edges are collected; triangleV
	 * is recreated empty.
	 */
	private void initData(ArrayList<PolygonEx> polyV){
		vertexV = new ArrayList<Vector2f>();
		edgeV = new ArrayList<Line2D>();
		newEdgeV = new ArrayList<Edge>();
		
		for(int i=0;i<polyV.size();i++)
		{
			PolygonEx poly = polyV.get(i);
			poly.cw();//顺时针
			putVertex(vertexV,poly.points);
			putEdge(edgeV,poly.points);
		}
		
		triangleV = new ArrayList<Triangle>();
	}
	
	/**
	 * Starts with edge 0 and moves to the next edge while some vertex other than the current
	 * edge's endpoints lies on its line within EPSILON. It returns the index of the first edge
	 * with no such vertex, or stops once the last index is reached; edgeV must not be empty.
	 */
	private int getInitOutEdge() {
		Line2D initEdge = edgeV.get(0);
		int loopIdx = 0;
		int ret = 0;
		boolean loopSign;
		do {
			loopSign = false;
			loopIdx++;
			for (Vector2f testV : vertexV) {
				if ((testV.equals(initEdge.getPointA())) || (testV.equals(initEdge.getPointB()))) {
					continue;
				}
				if (initEdge.getSide(testV, EPSILON) == Line2D.PointSide.OnLine) {
					loopSign = true;
					initEdge = edgeV.get(loopIdx); 
					ret = loopIdx;
					break;
				}
			} 
		} while ((loopSign) && (loopIdx < edgeV.size() - 1));
		return ret;
	}
	
	private void putVertex(List<Vector2f> dstV,  List<Vector2f> srcV) {
		for (Vector2f item : srcV) {
			dstV.add(item);
		}
	}
	
	/**
	 * Edges join consecutive points and close back to the first, so points A, B, C give AB, BC and
	 * CA; fewer than three points give no edges.
	 */
	private void putEdge(List<Line2D> dstV, List<Vector2f> srcV) {
		if (srcV.size() < 3) return ;
		Vector2f p1 = srcV.get(0);
		for (int i = 1; i < srcV.size(); i++) {
			Vector2f p2 = srcV.get(i);
			dstV.add(new Line2D(p1, p2));
			p1 = p2;
		}
		Vector2f p2 = (srcV.get(0));
		dstV.add(new Line2D(p1, p2));
	}
	
	/**
	 * Direction is ignored, so AB matches BA.
	 */
	public boolean line2DEquals(Line2D one , Line2D tow){
		return (one.getPointA().equals(tow.getPointA()) &&
			    one.getPointB().equals(tow.getPointB())) 
				||
				(one.getPointA().equals(tow.getPointB()) && 
			   	one.getPointB().equals(tow.getPointA()));
	}
	
	private int indexOfVector(Line2D line, ArrayList<Line2D> vector) {
		for (int i = 0; i < vector.size(); i++) {
			Line2D lt = vector.get(i);
			if (line2DEquals(lt, line)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same search as indexOfVector, run over the lines held by Edge entries.
	 */
	private int indexOfVector2(Line2D line,ArrayList<Edge> vector) {
		for (int i = 0; i < vector.size(); i++) {
			Line2D lt = vector.get(i).line;
			if (line2DEquals(lt, line)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * True when any polygon in polygonV reports containing the line.
	 */
	public boolean inPolygon(Line2D line){
		for (int i=0;i<polygonV.size();i++){
			PolygonEx pe = polygonV.get(i);
			if (pe.inPolygon(line)){
				return true;
			}
		}
		return false;
	}
	
	public boolean inPolygon(Vector2f pos) {
		for (int i=0;i<polygonV.size();i++) {
			PolygonEx pe = polygonV.get(i);
			if (pe.inPolygon(pos)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the signed angle from s to e about o. The cosine is the dot product over the product
	 * of lengths, clamped to return 0 or -pi, and the sign comes from the cross product. For
	 * s=(1,0), o=(0,0), e=(0,1): dot 0, acos gives pi/2, cross is 1, so the result is +pi/2.
	 */
	private float lineAngle(Vector2f s,Vector2f o,Vector2f e)
	{
		float dsx = s.x - o.x;
		float dsy = s.y - o.y;
		float dex = e.x - o.x;
		float dey = e.y - o.y;
		float cosfi = dsx * dex + dsy * dey;
		float norm = (dsx * dsx + dsy * dsy) * (dex * dex + dey * dey);
		cosfi = (float) (cosfi / Math.sqrt(norm));

		if (cosfi >= 1.0) {
			return 0.0f;
		}
		if (cosfi <= -1.0){
			return -3.1415927f;
		}
		float fi = FastMath.acos(cosfi);

		if (dsx * dey - dsy * dex > 0.0f) {
			return fi;
		}
		return -fi;
	}
	
	private Rect circleBounds(Circle c) {
		return new Rect(c.center.x - c.r, c.center.y - c.r, c.r * 2.0f,
				c.r * 2.0f);
	}
	
	/**
	 * The center lies where the perpendicular bisectors of p1p2 and p2p3 meet, with slopes m1 and
	 * m2; a horizontal side has a vertical bisector at its midpoint x. For (0,0), (2,0), (0,2) the
	 * first side is horizontal, so xc=1, m2=1, yc=1*(1-1)+1=1 and r=sqrt(2).
	 */
	private Circle circumCircle(Vector2f p1,Vector2f p2,Vector2f p3) {
		if ((Math.abs(p1.y - p2.y) < EPSILON) && (Math.abs(p2.y - p3.y) < EPSILON)) {
			SLog.info("CircumCircle: Points are coincident.");
			return null;
		}

		// m1 or m2 becomes infinite or very large for a near-horizontal side, but the branch
		// chosen below never uses that slope.
		float m1 = -(p2.x - p1.x) / (p2.y - p1.y);
		float m2 = -(p3.x - p2.x) / (p3.y - p2.y);
		float mx1 = (p1.x + p2.x) / 2.0f;
		float mx2 = (p2.x + p3.x) / 2.0f;
		float my1 = (p1.y + p2.y) / 2.0f;
		float my2 = (p2.y + p3.y) / 2.0f;
		float yc, xc;
		if (Math.abs(p2.y - p1.y) < EPSILON) {
			xc = (p2.x + p1.x) / 2.0f;
			yc = m2 * (xc - mx2) + my2;
		} else if (Math.abs(p3.y - p2.y) < EPSILON) {
			xc = (p3.x + p2.x) / 2.0f;
			yc = m1 * (xc - mx1) + my1;
		} else {
			xc = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
			yc = m1 * (xc - mx1) + my1;
		}

	    float dx = p2.x - xc;
		float dy = p2.y - yc;
		float rsqr = dx * dx + dy * dy;
		float r = FastMath.sqrt(rsqr);
		return new Circle(new Vector2f(xc, yc), r);
	}
	
	/**
	 * True when the point is visible from both ends of the line and is neither end.
	 */
	private boolean isVisiblePointOfLine(Vector2f vec ,Line2D line){
		if (vec.equals(line.getPointA())) return false;
		if (vec.equals(line.getPointB())) return false;
		if (!isVisibleIn2Point(line.getPointA(),vec)){
			return false;
		}
		if (!isVisibleIn2Point(line.getPointB(),vec)){
			return false;
		}
		return true;
	}
	
	/**
	 * pa sees pb when the segment crosses no polygon edge or created edge except at a point
	 * equals2 to pa or pb, so sharing an endpoint does not block the view.
	 */
	private boolean isVisibleIn2Point(Vector2f pa,Vector2f pb)
	{
		Line2D linepapb = new Line2D(pa,pb);
		Vector2f interscetVector = new Vector2f();
		for (int k=0;k<edgeV.size();k++)
		{
			Line2D lineTmp = edgeV.get(k);
			if (linepapb.intersect(lineTmp,interscetVector) == LineIntersect.SegmentsIntersect)
			{
				if (pa.equals2(interscetVector)){
					continue;
				}
				if (pb.equals2(interscetVector)){
					continue;
				}
				return false;
			}
		}
		for (int k=0;k<newEdgeV.size();k++)
		{
			Line2D lineTmp = newEdgeV.get(k).line;
			if (linepapb.intersect(lineTmp,interscetVector) == LineIntersect.SegmentsIntersect)
			{
				if (pa.equals2(interscetVector)){
					continue;
				}
				if (pb.equals2(interscetVector)){
					continue;
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same test as isVisibleIn2Point, but created edges are ignored.
	 */
	private boolean isVisibleIn2Point2(Vector2f pa,Vector2f pb)
	{
		Line2D linepapb = new Line2D(pa,pb);
		Vector2f interscetVector = new Vector2f();
		for (int k=0;k<edgeV.size();k++)
		{
			Line2D lineTmp = edgeV.get(k);
			if (linepapb.intersect(lineTmp,interscetVector) == LineIntersect.SegmentsIntersect)
			{
				if (pa.equals2(interscetVector)){
					continue;
				}
				if (pb.equals2(interscetVector)){
					continue;
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Uses a 0.1 tolerance, much looser than EPSILON.
	 */
	public boolean isOnLine(Vector2f pos,ArrayList<Line2D> lines) {
		for (int k=0;k<lines.size();k++){
			Line2D lineTmp = lines.get(k);
			if (lineTmp.getSide(pos,0.1f) == Line2D.PointSide.OnLine){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A line counts when PUtils.online accepts its endpoints against a listed line, or when
	 * intersect reports the two as collinear.
	 */
	public boolean isOnLine(Line2D line,ArrayList<Line2D> lines) {
		Vector2f intersectionPoint = new Vector2f();
		for (int m = 0; m < lines.size(); m++) {
			Line2D curLine = lines.get(m);
			if (PUtils.online(curLine.getPointA(), curLine.getPointB(), line.getPointA(), line.getPointB())){
				return true;
			}
			else if (curLine.intersect(line, intersectionPoint) == LineIntersect.CoLinear){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Merges pairs of clockwise polygons: when union returns pieces, both inputs are replaced by
	 * them and n is set to 0 before the loop's increment, so scanning continues over the changed
	 * list. Returns whether any merge happened.
	 */
	public boolean unionAll(){
		boolean unioned = false;
		for (int n = 0;n < polygonV.size();n++){
			PolygonEx polyA = polygonV.get(n);
			for (int m = 0;m < polygonV.size();m++){
				PolygonEx polyB = polygonV.get(m);
				if (polyA == polyB) continue;
				if (polyA.isCW() && polyB.isCW()){
					ArrayList<PolygonEx> v = polyA.union(polyB);
					if (v != null && v.size() > 0){
						SLog.info("delete");
						unioned = true;
						polygonV.remove(polygonV.indexOf(polyA));
						polygonV.remove(polygonV.indexOf(polyB));
						for (PolygonEx pv:v){
							polygonV.add(pv);
						}
						n = 0;
						break;
					}
				}
			}
		}
		return unioned;
	}
}
