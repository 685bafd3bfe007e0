package com.xy.map.path;

import com.xy.math.Vector2f;

import java.util.ArrayList;

/**
 * Waypoints of a navigation path: the start position is not included, the end position is the
 * last waypoint. Followers consume them from index 0.
 */
public class Path {

	public static class Waypoint {
		private Vector2f position;
		private Cell cell;

		public Waypoint(Vector2f position, Cell cell) {
			this.position = position;
			this.cell = cell;
		}

		public Vector2f getPosition() {
			return position;
		}

		// Cell the waypoint lies in; null when the map has no navigation mesh.
		public Cell getCell() {
			return cell;
		}
	}

	private ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();

	public void addWaypoint(Vector2f pos, Cell cell) {
		waypoints.add(new Waypoint(pos.clone(), cell));
	}

	public int size() {
		return waypoints.size();
	}

	public Waypoint remove(int index) {
		return waypoints.remove(index);
	}

	public void reset() {
		waypoints.clear();
	}

	public ArrayList<Waypoint> getWaypoints() {
		return waypoints;
	}
}
