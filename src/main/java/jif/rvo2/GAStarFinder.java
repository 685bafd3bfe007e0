/*
 * A* search on a byte grid NODES[row][col] in which a cell is walkable only when it equals
 * passMask. The outer findPath wraps row and column into Nodes, runs the inner search and turns
 * the parent chain into a list ending at the goal. The inner search stays inside the start-to-goal
 * box widened by LIMIT_RANGE and lets the agent veto cells. Its open and closed lists are fields
 * cleared on each call.
 */
package jif.rvo2;

import com.xy.math.Vector2f;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GAStarFinder {

	/**
	 * Straight and diagonal move costs, repeated as the third entry of each PATH_FIND row.
	 */
	public static final int STEP = 10;
	public static final int STEP2 = 14;
	
	public static final int LIMIT_RANGE = 5;  // 扩展的格子范围

	/**
	 * 左 左上 上 右上 右 右下 下 左下
	 */
	protected static byte[][] PATH_FIND = { 
		{ -1, 0, STEP }, { -1, -1, STEP2 }, 
		{ 0, -1, STEP }, { 1, -1, STEP2 }, 
		{ 1, 0, STEP }, { 1, 1, STEP2 }, 
		{ 0, 1, STEP }, { -1, 1, STEP2 },};

	byte[][] NODES = null;

	public GAStarFinder(byte[][] nodes) {
		NODES = nodes;
	}
	

	private ArrayList<Node> openList = new ArrayList<Node>();
	private ArrayList<Node> closeList = new ArrayList<Node>();

	/**
	 * 从开启列表中返回F最小的节点
	 * 
	 * @return
	 */
	private Node findMinFNodeInOpneList() {
		// Ties keep the earliest added node; the caller's loop ensures the list is non-empty.
		Node tempNode = openList.get(0);
		for (Node node : openList) {
			if (node.F < tempNode.F) {
				tempNode = node;
			}
		}
		return tempNode;
	}

	public boolean canReach(int col, int row, byte passMask) {
		// Rows are bounded by NODES.length and columns by NODES[0].length, and anything outside
		// the grid is never reachable.
		if ((row >= 0 && row < NODES.length) && (col >= 0 && col < NODES[0].length)) {
			return NODES[row][col] == passMask;
		} else {
			return false;
		}
	}

	public LinkedList<Node> findPath(GAgent agent, int startRow, int startCol, int endRow,int endCol, byte passMask) {
		Node startNode = new Node(startCol, startRow);
		Node endNode = new Node(endCol, endRow);
		Node node = findPath(agent, startNode, endNode, passMask);

		if (node != null) {
			LinkedList<Node> list = new LinkedList<Node>();
			while (node != null) {
				// The start node is left out, so the list runs from the first step to the goal;
				// when start equals goal the list is empty.
				if (node != startNode) {
					list.addFirst(node);
				}
				node = node.parent;
			}
			return list;
		}
		return null;
	}

	public Node findPath(GAgent agent, Node startNode, Node endNode, byte passMask) {

		if (startNode.x == endNode.x && startNode.z == endNode.z) {
			return startNode;
		}

		if (!canReach(endNode.x, endNode.z, passMask)) {
			return null;
		}
		
		// A start column of 2 and a goal column of 12 give minX 0 and maxX 17 when the grid is at
		// least 17 wide.
		int minX = Math.min(startNode.x, endNode.x);
		int minZ = Math.min(startNode.z, endNode.z);
		
		minX = Math.max(minX - LIMIT_RANGE, 0);
		minZ = Math.max(minZ - LIMIT_RANGE, 0);
		
		int maxX = Math.max(startNode.x, endNode.x);
		int maxZ = Math.max(startNode.z, endNode.z);
		
		maxX = Math.min(maxX + LIMIT_RANGE, NODES[0].length);
		maxZ = Math.min(maxZ + LIMIT_RANGE, NODES.length);

		openList.clear();
		closeList.clear();

		openList.add(startNode);
		Vector2f tmp = new Vector2f();
		while (openList.size() > 0) {
			Node currentNode = findMinFNodeInOpneList();
			openList.remove(currentNode);
			closeList.add(currentNode);
			ArrayList<Node> neighborNodes = new ArrayList<Node>();
			for (int i = 0; i < 8; i++) {

				int xx = currentNode.x + PATH_FIND[i][0];
				int zz = currentNode.z + PATH_FIND[i][1];
				
				if(xx < minX || xx > maxX) {
					continue;
				}
				if(zz < minZ || zz > maxZ) {
					continue;
				}

				if (!canReach(xx, zz, passMask)) {
					continue;
				}

				if (exists(closeList, xx, zz)) {
					continue;
				}
				
				// getGridPos takes row then column and writes into the reused tmp. Cells for which
				// needAdjustPos returns true are skipped.
				agent.getGridPos(zz, xx, tmp); 
				if(agent.needAdjustPos(tmp)){
					continue;
				}
				
				Node node = new Node(xx, zz);
				neighborNodes.add(node);
				// An open cell is relaxed when the path through the current node is cheaper;
				// otherwise a new node gets its G from the parent and a Manhattan H.
				Node open = find(openList, node);
				if (open != null) {
					foundPoint(currentNode, open, PATH_FIND[i][2]);
				} else {
					notFoundPoint(currentNode, endNode, node, PATH_FIND[i][2]);
				}
			}

			// The search ends as soon as the goal enters the open list, not when it is expanded.
			Node end = find(openList, endNode);
			if (end != null) {
				return end;
			}
			
			if (this.closeList.size() > 5000) {
				return null;   // 5000个节点还没找到终点，放弃
			}
			
		}
		// An empty open list means the goal was never opened, so this returns null.
		return find(openList, endNode);
	}

	private void foundPoint(Node tempStart, Node node, int value) {
		int G = value + tempStart.G;
		if (G < node.G) {
			node.parent = tempStart;
			node.G = G;
			node.calcF();
		}
	}

	private void notFoundPoint(Node tempStart, Node end, Node node, int value) {
		node.parent = tempStart;
		node.G = calcG(tempStart, node, value);
		node.H = calcH(end, node);
		node.calcF();
		openList.add(node);
	}

	/**
	 * node.parent is set just before this call, so the result is the step cost plus the parent's
	 * G, for example 14 + 20 = 34.
	 */
	private int calcG(Node start, Node node, int value) {
		int G = value;
		int parentG = node.parent != null ? node.parent.G : 0;
		return G + parentG;
	}

	/**
	 * Three columns and four rows away gives 7 * 10 = 70.
	 */
	private int calcH(Node end, Node node) {
		int step = Math.abs(node.x - end.x) + Math.abs(node.z - end.z);
		return step * STEP;
	}

	public static Node find(List<Node> nodes, Node point) {
		for (Node n : nodes) {
			if (n.x == point.x && n.z == point.z) {
				return n;
			}
		}
		return null;
	}

	public static boolean exists(List<Node> nodes, Node node) {
		int size = nodes.size();
		for (int i = 0; i < size; i++) {
			Node n = nodes.get(i);
			if (n.x == node.x && n.z == node.z) {
				return true;
			}
		}
		return false;
	}

	public static boolean exists(List<Node> nodes, int x, int y) {
		int size = nodes.size();
		for (int i = 0; i < size; i++) {
			Node n = nodes.get(i);
			if (n.x == x && n.z == y) {
				return true;
			}
		}
		return false;
	}

	public static class Node {
		public int x;
		public int z;
		public int F;
		public int G;
		public int H;
		public Node parent;

		public Node(int x, int z) {
			this.x = x;
			this.z = z;
		}

		public void calcF() {
			F = G + H;
		}
	}

}
