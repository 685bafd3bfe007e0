/*
 * Builds a visibility graph over the corners of obstacle polygons and answers path queries on it.
 * rebuild turns each polygon vertex into an NNode, links vertices by rules that reject segments
 * crossing polygons, and buckets nodes into 16-unit grid cells keyed by (row<<16)|column. findPath
 * returns a straight two-point route when the segment is clear; otherwise it snaps both ends to
 * nearby nodes, floods costs outward from the end node with fill, then walks greedily down those
 * costs from the start with pickLowestCost. Node costs, findRange and the depth counters are
 * per-search state shared by all callers, which is why findPath is synchronized.
 */
package com.xy.map.pathfinder;

import com.xy.log.SLog;
import com.xy.map.MapData;
import com.xy.map.delaunay.Triangle;
import com.xy.map.delaunay.Triangulation;
import com.xy.math.FastMath;
import com.xy.math.Vector2f;
import com.xy.util.IntList;
import com.xy.util.LinkedListEx;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** 导航网格 */
public class NavMesh
{
	public static final int GRID_SIZE = 16;
	/**
	 * Maps a cell key to indices into nodes; e.g. a node at (40, 70) is in row 4, column 2, key
	 * (4<<16)|2 = 262146.
	 */
	TIntObjectHashMap<IntList> nodeGrids = new TIntObjectHashMap<IntList>();
	TIntObjectHashMap<IntList> polyGrids = new TIntObjectHashMap<IntList>();
	public NNode[] nodes;
	public short columnCount;
	public short rowCount;
	public Polygon[] polygons;
	/**
	 * Search statistics that are only logged: calldepth counts fill calls in one search, depth
	 * follows the recursion level.
	 */
	int calldepth = 0;
	int depth = 0;
	/**
	 * Reused search window set by getFindRange; fill never enters nodes outside it.
	 */
	Rect findRange = new Rect();
	
	public Triangulation dt;
	public Triangle initialTriangle;
	
	private static int initialSize =10000;
	
	public NavMesh(MapData md, int mapWidth, int mapHeight, Polygon[] polygons){
		// Cells per axis, rounded up: a width of 1000 gives ceil(62.5) = 63 columns.
		columnCount = (short) FastMath.ceil((float)mapWidth/GRID_SIZE);
		rowCount = (short) FastMath.ceil((float)mapHeight/GRID_SIZE);
		rebuild(md, polygons);
	}
	
	public NNode[] cloneNodes(){
		NNode[] nodes = new NNode[this.nodes.length];
		System.arraycopy(this.nodes, 0, nodes, 0, this.nodes.length);
		return nodes;
	}
	
	/**
	 * Linear scan by id; returns null when no node has it.
	 */
	public NNode getNode(int nodeId){
		for(int i = 0; i < this.nodes.length; i++){
			if(nodeId == this.nodes[i].id){
				return this.nodes[i];
			}
		}
		
		return null;
	}
	
	public void rebuild(MapData md, Polygon[] polygons){
		// Only used to report vertex positions seen twice; a duplicate is printed and still gets
		// its own node.
		HashSet<PNode> connectSet = new HashSet<PNode>();
		this.polygons = polygons;
		int len = polygons.length;
		ArrayList<NNode> allnodes = new ArrayList<NNode>();
		for(int i = 0; i < len; i++)//先完成多边形自己的多个顶点之间的连接
		{
			Polygon polygon1 = polygons[i];
			addToNavGrid(polygon1);
			int count = polygon1.verts.length;
			for(int k = 0; k < count; k++ ){
				PNode node = polygon1.verts[k];
				List<PNode> list = new ArrayList<PNode>();
				// Each vertex links to its two neighbours along the outline, wrapping at both
				// ends, but only when the segment between those two neighbours crosses no other
				// polygon; the k == 0 case reads verts[1], so a polygon needs at least two
				// vertices.
				if(k == 0){
					Vector2f v1 = polygon1.verts[count-1].pos;
					Vector2f v2 = polygon1.verts[k+1].pos;
					if(!(hasFocus(v1, v2, i))){
						list.add(polygon1.verts[count-1]);
						list.add(polygon1.verts[k+1]);
					}
				}else {
					if(k + 1 < count){
						Vector2f v1 = polygon1.verts[k-1].pos;
						Vector2f v2 = polygon1.verts[k+1].pos;
						if(!(hasFocus (v1, v2, i) ))
						{
							list.add(polygon1.verts[k-1]);
							list.add(polygon1.verts[k+1]);
						}
					}else{
						Vector2f v1 = polygon1.verts[k -1].pos;
						Vector2f v2 = polygon1.verts[0].pos;
						if (!(hasFocus (v1, v2, i)))
						{
							list.add(polygon1.verts[k - 1]);
							list.add(polygon1.verts[0]);
						}
					}
				}
				if(connectSet.contains(node)){
					System.err.println("connectDic.ContainsKey(pos) pos=" + node);
				}
				NNode nNode = new NNode(node.pos);
				// Ids follow creation order across all polygons, so nodes[id] is the node; the
				// last pass looks nodes up by PNode.id, which must match this order.
				nNode.id = allnodes.size();
				allnodes.add(nNode);
				node.list = list;
				connectSet.add(node);
				addToNavGrid(nNode);
			}
		}
		
		nodes = new NNode[allnodes.size()];
		allnodes.toArray(nodes);
		
		// Second pass over pairs within one polygon, first index lower. Both ends are pulled 0.01
		// toward each other so the test points sit off the vertices; the link is kept if neither
		// lies inside the polygon and the segment crosses no polygon, and only pos1 receives it.
		for(int i = 0; i < len; i++){
			Polygon polygon1 = polygons[i];
			int count = polygon1.verts.length;
			for(int m = 0; m < count; m++){
				PNode pos1 = polygon1.verts[m];
				for(int n = m; n < count; n++){
					PNode pos2 = polygon1.verts[n];
					if(pos1 == pos2){continue;}
					
					Vector2f v1 = pos1.pos.add((pos2.pos.subtract(pos1.pos)).normalize().mult(0.01f));
					Vector2f v2 = pos2.pos.add((pos1.pos.subtract(pos2.pos)).normalize().mult(0.01f));
					if(!polygon1.InPolygon(v1) && !polygon1.InPolygon(v2) && !hasFocus(v1, v2))
					{
						List<PNode> list = pos1.list;
						list.add(pos2);
					}
				}
			}
		}
		
		// Third pass: every vertex against every vertex of the other polygons. Pairs closer than
		// 0.01 (squared 0.0001) are skipped, and a link goes only into pos1's list; the reverse is
		// added when the outer loops reach pos2.
		for(int i = 0; i < len; i++){
			Polygon polygon1 = polygons[i];
			int count = polygon1.verts.length;
			for(int k = 0; k < count; k++){
				PNode pos1 = polygon1.verts[k];
				// expand runs on each outer vertex here and on each inner vertex before the skip
				// checks below, so it is called again for every pairing.
				polygon1.expand(k, 0.5f);
				for(int m = 0; m < len; m++){
					Polygon polygon2 = polygons[m];
					if(polygon2 == polygon1){continue;}
					
					int count2 = polygon2.verts.length;
					for(int n = 0; n < count2; n++){
						PNode pos2 = polygon2.verts[n];
						polygon2.expand(n, 0.5f);
						if(pos1 == pos2){continue;}
						if((pos1.pos.distanceSquared(pos2.pos))< 0.0001f){continue;}
						if(!(hasFocus(pos1.pos, pos2.pos)))
						{
							List<PNode> list = pos1.list;
							list.add(pos2);
						}
					}
				}
			}
		}
		
		// Last pass copies each vertex's PNode links into its NNode as arrays, with disList[m] the
		// straight-line distance to nodeList[m]; fill uses these as edge costs.
		for(int i = 0; i < len; i++){
			Polygon polygon1 = polygons[i];
			int count = polygon1.verts.length;
			for(int k = 0; k < count; k++ ){
				PNode pNode = polygon1.verts[k];
				NNode nNode = nodes[pNode.id];
				nNode.nodeList = new NNode[pNode.list.size()];
				nNode.disList = new float[pNode.list.size()];
				for(int m = 0; m < pNode.list.size(); m++){
					NNode subNode = nodes[pNode.list.get(m).id];
					nNode.nodeList[m] = subNode;
					nNode.disList[m] = nNode.getPos().distance(subNode.getPos());
				}
			}
		}
	}

	/**
	 * Resets every node to Float.MAX_VALUE so the first cost fill offers is always accepted.
	 */
	void clearCost(){
		int len = nodes.length;
		for(int i = 0; i < len; i++){
			nodes[i].cost = Float.MAX_VALUE;
		}
	}
	
	public boolean InPolygon(Vector2f pos){
		return InPolygon(pos.x, pos.y);
	}
	
	public boolean InPolygon(float x, float z){
		for(int i = 0; i < polygons.length; i++){
			if(polygons[i].InPolygon(x, z)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any polygon's hasFocusPolygon accepts the segment; the overload with an index
	 * skips that one polygon.
	 */
	boolean hasFocus(Vector2f pos1, Vector2f pos2){
		for(int i = 0; i < polygons.length; i++){
			if(polygons[i].hasFocusPolygon(pos1, pos2)){
				return true;
			}
		}
		return false;
	}
	
	boolean hasFocus(Vector2f pos1, Vector2f pos2, int exludeIndex){
		for(int i = 0; i < polygons.length; i++){
			if(exludeIndex != i){
				if(polygons[i].hasFocusPolygon(pos1, pos2)){
					return true;
				}
			}
		}
		return false;
	}
	
	boolean inPolygon(Vector2f pos)
	{
		int len = polygons.length;
		for (int i = 0; i < len; i++)
		{
			Polygon polygon = polygons[i];
			if (polygon.InPolygon(pos))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks only the 3x3 block of cells around pos, clamped to the map, comparing squared
	 * distances; returns null when those cells hold no nodes, which findPath covers with a full
	 * scan.
	 */
	public NNode findNeastPos(Vector2f pos){
		float neastDis = Float.MAX_VALUE;
		
		short row = (short)(pos.y / 16);
		short column = (short)(pos.x / 16);
		short rowMin = (short)Math.max(row-1, 0);
		short rowMax = (short)Math.min(row + 1, rowCount-1);
		short columnMin = (short)Math.max(column -1, 0);
		short columnMax = (short)Math.min(column+1, columnCount-1);
		
		NNode nearestNode = null;
		for (int i = rowMin; i <= rowMax; i++)
		{
			for (int j = columnMin; j <= columnMax; j++)
			{
				int key = (i<<16) | j;
				IntList list = nodeGrids.get(key);
				if (list == null)
				{
					continue;
				}

				int size = list.size();
				for (int m = 0; m < size; m++)
				{
					NNode node = nodes[list.get(m)];
					float dis = node.getPos().distanceSquared(pos);
					if (dis < neastDis)
					{
						neastDis = dis;
						nearestNode = node;
					}
				}
			}
		}

		return nearestNode;
	}
	
	/**
	 * Fallback that scans every node; returns null only when nodes is empty.
	 */
	private NNode findNearestAnyNode(Vector2f pos){
		NNode nearestNode = null;
		float neastDis = Float.MAX_VALUE;
		for (int i = 0; i < nodes.length; i++)
		{
			float dis = nodes[i].getPos().distanceSquared(pos);
			if (dis < neastDis)
			{
				neastDis = dis;
				nearestNode = nodes[i];
			}
		}
		return nearestNode;
	}
	
	public boolean canPassByLine(Vector2f fromPos, Vector2f toPos){
		return !hasFocus(fromPos, toPos);
	}
	
	public synchronized Route findPath(Vector2f fromPos, Vector2f toPos){

		// 如果可以直接从起点到达终点,就不用走角点了
		if (!hasFocus(fromPos, toPos))
		{
			Route route = new Route(this);
			route.addWayPoint(new NNode(fromPos));
			route.addWayPoint(new NNode(toPos));
			return route;
		}

		// Start and end are the nodes nearest each endpoint; if they are under one unit apart they
		// are treated as one node, so pickLowestCost returns at once and the route holds only
		// start.
		NNode start = findNeastPos(fromPos);
		if (start == null)
		{
			start = findNearestAnyNode(fromPos);
		}
		NNode end = findNeastPos(toPos);
		if (end == null)
		{
			end = findNearestAnyNode(toPos);
		}
		if (start.distance(end) < 1)
		{
			end = start;
		}

		// Costs must be reset for each search since fill only lowers them; the window then covers
		// both endpoints' neighbourhoods.
		clearCost();
		getFindRange(findRange, fromPos, toPos);
		
		calldepth = 0;
		depth = 0;
		
		
		long tt = System.currentTimeMillis();
		
		// The flood starts at end with the distance from end to toPos, so each node's cost becomes
		// a distance to the goal through the graph; src marks the start node, where spreading
		// stops.
		fill(null, end, start, toPos, end.pos.distance(toPos));
		SLog.info("pathfinder calldepth="+calldepth+",depth="+depth+",start="+start.toString()+",end="+end.toString()+",time="+(System.currentTimeMillis()-tt));
		
		Route route = new Route(this);

		LinkedListEx<NNode> path = route.wayPoints;
		// On this branch the route holds graph nodes only; fromPos and toPos themselves are not
		// added.
		path.add(start);
		pickLowestCost(start, end, path, toPos, -1);
		
		return route;
	}
	
	/**
	 * Greedily steps from start to the linked node with the lowest cost not already on path,
	 * appending it, until end is reached, start has no links, or every link is already on the
	 * path. The return value sums the chosen nodes' costs (a negative cost marks the first step)
	 * rather than a path length, and findPath ignores it. Nodes outside the search window keep
	 * Float.MAX_VALUE and lose to any filled neighbour.
	 */
	public float pickLowestCost(NNode start, NNode end, LinkedListEx<NNode> path, Vector2f toPos, float cost)
	{
		if (start == end)
		{
			return cost;
		}

		NNode[] list = start.nodeList;
		int size = list.length;
		if (size == 0)
		{
			return cost;
		}

		NNode bestNode = null;
		int bestIndex = -1;

		for (int i = 0; i < size; i++)
		{
			NNode node = start.nodeList[i];
			if (!path.contains(node))
			{
				if (bestNode == null || node.cost < bestNode.cost)
				{
					bestNode = node;
					bestIndex = i;
				}
			}
		}

		if (bestNode == null)
		{
			return cost;
		}

		if (cost < 0)
		{
			cost = bestNode.cost;
		}
		else
		{
			cost += bestNode.cost;
		}

		path.add(bestNode);
		return pickLowestCost(bestNode, end, path, toPos, cost);
	}
	
	/**
	 * Depth-first relaxation: a node is revisited whenever a path reaches it more cheaply. It
	 * returns only when the offered cost exceeds the stored one by at least 0.0001, e.g. stored 8
	 * and offered 8.5; an offer of exactly 8 is applied again and re-expanded.
	 */
	void fill(NNode preTarget, NNode target, NNode src, Vector2f end, float cost)
	{
		++depth;
		++calldepth;

		if (cost - target.cost >= 0.0001f)
		{
			return;
		}

		target.cost = cost;
		
		if (src == target)
		{
			return;
		}

		NNode[] list = target.nodeList;
		int size = list.length;
		for (int i = 0; i < size; i++)
		{
			NNode node = list[i];
			// Skips the edge straight back to the caller; longer cycles are cut off by the cost
			// check.
			if (preTarget != null && node.id == preTarget.id)
			{
				continue;
			}
			float extraCost = target.disList[i];
			float nextCost = cost + extraCost;
			// Neighbours outside findRange are never filled and keep Float.MAX_VALUE.
			if (findRange.inRect(node.x, node.y))
			{
				fill(target, node, src, end, nextCost);
				// depth is restored after each child returns, so it tracks the current recursion
				// level while calldepth only grows.
				--depth;
			}
		}
	}
	
	
	/**
	 * Bins the node by truncating its coordinates to 16-unit cells; the node's id is what gets
	 * stored, so it must be set first.
	 */
	void addToNavGrid(NNode node){
		short row = (short) (node.getPos().y / 16);
		short column = (short) (node.getPos().x / 16);
		
		int key = ((row<<16) | column);
		IntList grid = nodeGrids.get(key);
		if(grid == null){
			grid = new IntList(1);
			nodeGrids.put(key, grid);
		}
		grid.add(node.id);
	}
	
	/**
	 * Registers the polygon in each cell of its vertex bounding box where hasFocusPolygon accepts
	 * at least one of the cell's four edges.
	 */
	void addToNavGrid(Polygon polygon){
		float minx = Float.MAX_VALUE;
		float miny = Float.MAX_VALUE;
		float maxx = Float.MIN_VALUE;
		float maxy = Float.MIN_VALUE;
		PNode[] verts = polygon.verts;
		for(int i = 0; i < verts.length; i++){
			Vector2f pos = verts[i].pos;
			if(pos.x < minx){
				minx = pos.x;
			}
			
			if(pos.y < miny){
				miny = pos.y;
			}
			
			if(pos.x > maxx){
				maxx = pos.x;
			}
			
			if(pos.y > maxy){
				maxy = pos.y;
			}
		}
		
		short startRow = (short)(miny / 16);
		short startColumn = (short)(minx / 16);
		short endRow = (short)(maxy / 16);
		short endColumn = (short)(maxx / 16);
		int row = 0, column = 0;
		for(row = startRow; row <= endRow; row++){
			for(column = startColumn; column <= endColumn; column++){
				// 格子的四个角
				float g0x = column * GRID_SIZE, g0y = row * GRID_SIZE;
				float g1x = g0x + GRID_SIZE, g1y = g0y;
				float g2x = g0x + GRID_SIZE, g2y = g0y + GRID_SIZE;
				float g3x = g0x, g3y = g0y + GRID_SIZE;
				
				if(polygon.hasFocusPolygon(g0x, g0y, g1x, g1y) || 
				polygon.hasFocusPolygon(g1x, g1y, g2x, g2y) ||
				polygon.hasFocusPolygon(g2x, g2y, g3x, g3y) ||
				polygon.hasFocusPolygon(g3x, g3y, g0x, g0y)){
					addToNavGrid(polygon, row, column);
				}
			}
		}
	}
	
	void addToNavGrid(Polygon polygon, int row, int column){
		int key = ((row<<16) | column);
		IntList list = polyGrids.get(key);
		if(list == null){
			list = new IntList(1);
			polyGrids.put(key, list);
		}
		list.add(polygon.id);
	}
	
	/**
	 * Sets rect to the bounding box of the 3x3 cell blocks around both points, clamped to the map.
	 * E.g. on a map of at least 8 columns and 6 rows, from (40, 70) gives rows 3–5, columns 1–3
	 * and to (100, 20) gives rows 0–2, columns 5–7; the union, rows 0–5 and columns 1–7, yields
	 * x=16, y=0, w=112, h=96.
	 */
	void getFindRange(Rect rect, Vector2f fromPos, Vector2f toPos){
		short row = (short) (fromPos.y / 16);
		short column = (short) (fromPos.x / 16);
		short rowMin = (short)Math.max(row - 1, 0);
		short rowMax = (short)Math.min(row + 1, rowCount-1);
		short columnMin = (short)Math.max(column - 1, 0);
		short columnMax = (short)Math.min(column + 1, columnCount-1);

		short row2 = (short) (toPos.y / 16);
		short column2 = (short) (toPos.x / 16);
		short rowMin2 = (short)Math.max(row2 - 1, 0);
		short rowMax2= (short)Math.min(row2 + 1, rowCount-1);
		short columnMin2 = (short)Math.max(column2 - 1, 0);
		short columnMax2 = (short)Math.min(column2 + 1, columnCount-1);
		
		columnMin = (short)Math.min(columnMin, columnMin2);
		columnMax = (short)Math.max(columnMax, columnMax2);
		rowMin = (short)Math.min(rowMin, rowMin2);
		rowMax = (short)Math.max(rowMax, rowMax2);
		rect.x = columnMin * 16;
		rect.y = rowMin * 16;
		rect.w = (columnMax + 1) * 16 - rect.x;
		rect.h = (rowMax + 1) * 16 - rect.y;
	}
}
