package com.xy.map.delaunay;

/**
 * Triangle of three Pnt corners.
 */
public class Triangle {
	private final Pnt[] vertices;

	public Triangle(Pnt a, Pnt b, Pnt c) {
		vertices = new Pnt[] { a, b, c };
	}

	public Pnt get(int i) {
		return vertices[i];
	}
}
