package com.xy.map.delaunay;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set of triangles, seeded with one enclosing triangle.
 */
public class Triangulation {
	private final Set<Triangle> triangles = new LinkedHashSet<Triangle>();

	public Triangulation(Triangle initialTriangle) {
		triangles.add(initialTriangle);
	}

	public Set<Triangle> getTriangles() {
		return triangles;
	}
}
