package com.xy.map.path;

import com.xy.map.de2.LineIntersect;
import com.xy.map.de2.Triangle;
import com.xy.math.Vector2f;

import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * Navigation mesh over the walkable triangles of a map, with the obstacle edges kept as constraint
 * lines for line-of-sight tests. Cells and lines are bucketed on a square grid.
 */
public class NavMesh {

	private static final float BUCKET_SIZE = 16f;

	private static final Comparator<Cell> COST_ORDER = new Comparator<Cell>() {
		@Override
		public int compare(Cell a, Cell b) {
			return Float.compare(a.arrivalCost + a.heuristic, b.arrivalCost + b.heuristic);
		}
	};

	private ArrayList<Cell> cells = new ArrayList<Cell>();
	private TLongObjectHashMap<ArrayList<Cell>> cellBuckets = new TLongObjectHashMap<ArrayList<Cell>>();
	private TLongObjectHashMap<ArrayList<Line2D>> lineBuckets = new TLongObjectHashMap<ArrayList<Line2D>>();
	private int sessionId;

	private static int bucket(float v) {
		return (int) Math.floor(v / BUCKET_SIZE);
	}

	private static long key(int bx, int by) {
		return ((long) bx << 32) | (by & 0xffffffffL);
	}

	private static <T> void addToBuckets(TLongObjectHashMap<ArrayList<T>> buckets, T obj, float minX, float minY,
			float maxX, float maxY) {
		for (int bx = bucket(minX); bx <= bucket(maxX); bx++) {
			for (int by = bucket(minY); by <= bucket(maxY); by++) {
				long k = key(bx, by);
				ArrayList<T> list = buckets.get(k);
				if (list == null) {
					list = new ArrayList<T>();
					buckets.put(k, list);
				}
				list.add(obj);
			}
		}
	}

	public void addConstrainLine(Line2D line) {
		Vector2f a = line.getPointA();
		Vector2f b = line.getPointB();
		addToBuckets(lineBuckets, line, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
	}

	/**
	 * One cell per (clockwise) triangle; cells sharing an edge are linked.
	 */
	public void loadFromData(ArrayList<Triangle> triangles) {
		HashMap<Vector2f, ArrayList<Cell>> cellsAtVertex = new HashMap<Vector2f, ArrayList<Cell>>();
		for (Triangle tri : triangles) {
			Vector2f a = tri.getPointA();
			Vector2f b = tri.getPointB();
			Vector2f c = tri.getPointC();
			// collinear corners make no walkable area
			if (Math.abs((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) < 0.000001f) {
				continue;
			}
			Cell cell = new Cell(cells.size(), a, b, c);
			for (int i = 0; i < 3; i++) {
				Vector2f from = cell.vertices[i];
				Vector2f to = cell.vertices[(i + 1) % 3];
				ArrayList<Cell> around = cellsAtVertex.get(from);
				if (around != null) {
					for (Cell other : around) {
						int side = other.sideIndex(to, from);
						if (side >= 0 && other.links[side] == null && cell.links[i] == null) {
							other.links[side] = cell;
							cell.links[i] = other;
						}
					}
				}
			}
			for (int i = 0; i < 3; i++) {
				ArrayList<Cell> around = cellsAtVertex.get(cell.vertices[i]);
				if (around == null) {
					around = new ArrayList<Cell>();
					cellsAtVertex.put(cell.vertices[i], around);
				}
				around.add(cell);
			}
			cells.add(cell);
			addToBuckets(cellBuckets, cell, Math.min(a.x, Math.min(b.x, c.x)), Math.min(a.y, Math.min(b.y, c.y)),
					Math.max(a.x, Math.max(b.x, c.x)), Math.max(a.y, Math.max(b.y, c.y)));
		}
	}

	public Cell findCell(Vector2f pos) {
		ArrayList<Cell> list = cellBuckets.get(key(bucket(pos.x), bucket(pos.y)));
		if (list != null) {
			for (Cell cell : list) {
				if (cell.contains(pos)) {
					return cell;
				}
			}
		}
		return null;
	}

	/**
	 * The cell holding pos, else the cell nearest to it; null only on an empty mesh.
	 */
	public Cell findClosestCell(Vector2f pos) {
		Cell found = findCell(pos);
		if (found != null) {
			return found;
		}
		float best = Float.MAX_VALUE;
		for (Cell cell : cells) {
			float d = cell.distanceSquared(pos);
			if (d < best) {
				best = d;
				found = cell;
			}
		}
		return found;
	}

	/**
	 * True if the segment a-b touches or crosses a constraint line.
	 */
	public boolean intersectContrains2(Vector2f a, Vector2f b) {
		Line2D segment = new Line2D(a, b);
		int maxX = bucket(Math.max(a.x, b.x));
		int maxY = bucket(Math.max(a.y, b.y));
		for (int bx = bucket(Math.min(a.x, b.x)); bx <= maxX; bx++) {
			for (int by = bucket(Math.min(a.y, b.y)); by <= maxY; by++) {
				ArrayList<Line2D> list = lineBuckets.get(key(bx, by));
				if (list == null) {
					continue;
				}
				for (int i = 0; i < list.size(); i++) {
					if (segment.intersect(list.get(i), null) == LineIntersect.SegmentsIntersect) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean intersectContrains2(float ax, float ay, float bx, float by) {
		return intersectContrains2(new Vector2f(ax, ay), new Vector2f(bx, by));
	}

	/**
	 * A* over the cells from startCell to endCell, crossing only walls at least 2 * entityRadius
	 * wide, then the corridor is pulled tight (funnel) with the walls narrowed by entityRadius at
	 * both ends. Fills navPath with the corners and endPos (not startPos).
	 */
	public synchronized boolean buildNavigationPath(Path navPath, Cell startCell, Vector2f startPos, Cell endCell,
			Vector2f endPos, float entityRadius) {
		if (startCell == null || endCell == null) {
			return false;
		}
		if (startCell == endCell) {
			navPath.addWaypoint(endPos, endCell);
			return true;
		}
		sessionId++;
		PriorityQueue<Cell> open = new PriorityQueue<Cell>(64, COST_ORDER);
		startCell.sessionId = sessionId;
		startCell.closed = false;
		startCell.arrivalCost = 0;
		startCell.heuristic = startPos.distance(endPos);
		startCell.parent = null;
		startCell.entryPoint = startPos;
		open.add(startCell);
		boolean found = false;
		while (!open.isEmpty()) {
			Cell cell = open.poll();
			if (cell == endCell) {
				found = true;
				break;
			}
			cell.closed = true;
			for (int i = 0; i < 3; i++) {
				Cell next = cell.links[i];
				if (next == null || cell.wallLengths[i] < 2 * entityRadius) {
					continue;
				}
				Vector2f mid = cell.wallMidpoints[i];
				float cost = cell.arrivalCost + cell.entryPoint.distance(mid);
				if (next.sessionId == sessionId) {
					if (next.closed || cost >= next.arrivalCost) {
						continue;
					}
					// re-queued below with its lower cost
					open.remove(next);
				} else {
					next.sessionId = sessionId;
					next.closed = false;
					next.heuristic = mid.distance(endPos);
				}
				next.arrivalCost = cost;
				next.parent = cell;
				next.parentWall = i;
				next.entryPoint = mid;
				open.add(next);
			}
		}
		if (!found) {
			return false;
		}

		// corridor: cells from start to end, portal k lies between corridor[k-1] and corridor[k]
		ArrayList<Cell> corridor = new ArrayList<Cell>();
		for (Cell cell = endCell; cell != null; cell = cell.parent) {
			corridor.add(0, cell);
		}
		int count = corridor.size() + 1;
		Vector2f[] lefts = new Vector2f[count];
		Vector2f[] rights = new Vector2f[count];
		lefts[0] = rights[0] = startPos;
		lefts[count - 1] = rights[count - 1] = endPos;
		for (int k = 1; k < count - 1; k++) {
			Cell cell = corridor.get(k);
			// leaving the parent through side i (from -> to): from is on the left, to on the right
			Vector2f from = cell.parent.vertices[cell.parentWall];
			Vector2f to = cell.parent.vertices[(cell.parentWall + 1) % 3];
			float len = cell.parent.wallLengths[cell.parentWall];
			float shrink = Math.min(entityRadius, len / 2) / len;
			Vector2f dir = to.subtract(from).multLocal(shrink);
			lefts[k] = from.add(dir);
			rights[k] = to.subtract(dir);
		}

		// funnel
		Vector2f apex = startPos;
		Vector2f left = startPos;
		Vector2f right = startPos;
		int apexIndex = 0;
		int leftIndex = 0;
		int rightIndex = 0;
		Vector2f last = startPos;
		for (int i = 1; i < count; i++) {
			if (cross(apex, right, rights[i]) >= 0) {
				if (apex.equals(right) || cross(apex, left, rights[i]) < 0) {
					right = rights[i];
					rightIndex = i;
				} else {
					// the right side crossed over the left: the left corner is a turn
					last = addCorner(navPath, last, left, corridor.get(Math.min(leftIndex, corridor.size() - 1)));
					apex = right = left;
					apexIndex = rightIndex = leftIndex;
					i = apexIndex;
					continue;
				}
			}
			if (cross(apex, left, lefts[i]) <= 0) {
				if (apex.equals(left) || cross(apex, right, lefts[i]) > 0) {
					left = lefts[i];
					leftIndex = i;
				} else {
					last = addCorner(navPath, last, right, corridor.get(Math.min(rightIndex, corridor.size() - 1)));
					apex = left = right;
					apexIndex = leftIndex = rightIndex;
					i = apexIndex;
					continue;
				}
			}
		}
		// the last turn may already be endPos itself
		if (last != endPos) {
			navPath.addWaypoint(endPos, endCell);
		}
		return true;
	}

	private static Vector2f addCorner(Path navPath, Vector2f last, Vector2f corner, Cell cell) {
		if (!corner.equals2(last)) {
			navPath.addWaypoint(corner, cell);
		}
		return corner;
	}

	// > 0 when c lies left of the line a -> b
	private static float cross(Vector2f a, Vector2f b, Vector2f c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}
}
