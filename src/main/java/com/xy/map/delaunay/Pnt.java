package com.xy.map.delaunay;

/**
 * Point with any number of double coordinates.
 */
public class Pnt {
	private final double[] coordinates;

	public Pnt(double... coords) {
		coordinates = coords.clone();
	}

	public double coord(int i) {
		return coordinates[i];
	}
}
