/*
 * Holds a path-search result as an ordered linked list of NNode waypoints that can be added and
 * removed at either end. The release method empties the list.
 */
package com.xy.map.pathfinder;

import com.xy.util.LinkedListEx;

/**
 * 寻路的路径返回结果集合
 * 
 * 
 */
public class Route {
	LinkedListEx<NNode> wayPoints = new LinkedListEx<>();
	int index = -1;
	NavMesh parent;
	
	public Route(NavMesh parent) {
		this.parent = parent;
	}
	
	public void release() {
		wayPoints.clear();
	}
	
	public void addWayPoint(NNode node) {
		wayPoints.add(node);
	}
	
	public int getWayPointSize() {
		return wayPoints.size();
	}
	
	public NNode removeFirst() {
		return wayPoints.removeFirst();
	}
	
	public NNode removeLast() {
		return wayPoints.removeLast();
	}
	
	public LinkedListEx.Node<NNode> peekFirstNode() {
		return wayPoints.peekFirstNode();
	}
	
	public NNode getFirstWayPoint() {
		return wayPoints.getFirst();
	}
	
	public void addFirst(NNode node) {
		wayPoints.addFirst(node);
	}
	
	public NNode getLastWayPoint() {
		return wayPoints.getLast();
	}
	
	@Override
	public String toString() {
		return wayPoints.toString();
	}
	
	/**
	 * Linear scan that returns the first waypoint with the given id, or null if none matches.
	 */
	public NNode findNode(int nodeId) {
		for (NNode node : wayPoints) {
			if (node.id == nodeId) {
				return node;
			}
		}
		return null;
	}
}
