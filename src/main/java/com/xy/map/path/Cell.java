package com.xy.map.path;

import com.xy.math.Vector2f;

/**
 * One clockwise triangle of the navigation mesh. Side i runs from vertex i to vertex i+1; the
 * inside lies Right of every side, and link i is the cell across side i (null at a wall).
 */
public class Cell {

	static final float EPSILON = 0.0001f;

	int index;
	Vector2f[] vertices = new Vector2f[3];
	Line2D[] sides = new Line2D[3];
	Cell[] links = new Cell[3];
	Vector2f[] wallMidpoints = new Vector2f[3];
	float[] wallLengths = new float[3];
	Vector2f center;
	Plane plane = new Plane();

	// A* bookkeeping, valid only while sessionId equals the search of NavMesh
	int sessionId;
	boolean closed;
	float arrivalCost;
	float heuristic;
	Cell parent;
	// side of parent crossed to reach this cell
	int parentWall;
	// point the search reached this cell at (start position or a wall midpoint)
	Vector2f entryPoint;

	Cell(int index, Vector2f a, Vector2f b, Vector2f c) {
		this.index = index;
		vertices[0] = a;
		vertices[1] = b;
		vertices[2] = c;
		plane.setPlanePoints(a, b, c);
		for (int i = 0; i < 3; i++) {
			Vector2f from = vertices[i];
			Vector2f to = vertices[(i + 1) % 3];
			sides[i] = new Line2D(from, to);
			wallMidpoints[i] = from.add(to).multLocal(0.5f);
			wallLengths[i] = from.distance(to);
		}
		center = a.add(b).addLocal(c).divideLocal(3f);
	}

	/**
	 * Index of the side running from -> to, or -1.
	 */
	int sideIndex(Vector2f from, Vector2f to) {
		for (int i = 0; i < 3; i++) {
			if (vertices[i].equals(from) && vertices[(i + 1) % 3].equals(to)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A point on an edge counts as inside.
	 */
	public boolean contains(Vector2f pos) {
		for (int i = 0; i < 3; i++) {
			if (sides[i].getSide(pos, EPSILON) == Line2D.PointSide.Left) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Squared distance from pos to the cell, 0 inside.
	 */
	float distanceSquared(Vector2f pos) {
		if (contains(pos)) {
			return 0;
		}
		float best = Float.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			Vector2f a = vertices[i];
			Vector2f b = vertices[(i + 1) % 3];
			float abx = b.x - a.x;
			float aby = b.y - a.y;
			float len2 = abx * abx + aby * aby;
			float t = len2 == 0 ? 0 : ((pos.x - a.x) * abx + (pos.y - a.y) * aby) / len2;
			t = t < 0 ? 0 : (t > 1 ? 1 : t);
			float d = pos.distanceSquared(a.x + t * abx, a.y + t * aby);
			if (d < best) {
				best = d;
			}
		}
		return best;
	}

	@Override
	public String toString() {
		return "Cell" + index + "[" + vertices[0] + vertices[1] + vertices[2] + "]";
	}
}
