/*
 * A navigation graph vertex: a fixed coordinate, linked neighbours and the edge lengths to them,
 * and a cost field that NavMesh overwrites during each search. Equality and hashing compare the
 * exact float bits of x and y, so two nodes at the same spot are equal whatever their id or links.
 */
package com.xy.map.pathfinder;

import com.xy.math.FastMath;
import com.xy.math.Vector2f;

/** 导航点 */
public class NNode
{
	public int id = -1;
	float x;
	float y;
	public Vector2f pos;
	/**
	 * Filled by NavMesh.rebuild; disList[i] is the distance to nodeList[i].
	 */
	NNode[] nodeList;
	float[] disList;
	float cost;
	
	public NNode(float x, float y){
		this.x = x;
		this.y = y;
		pos = new Vector2f(x, y);
	}
	
	public NNode(Vector2f pos){
		this.x = pos.x;
		this.y = pos.y;
		// The caller's vector is kept as pos while x and y are copied, so later changes to that
		// vector move pos but not x, y, equals or getPos.
		this.pos = pos;
	}
	
	@Override
	public int hashCode() {
		int hash = 37;
		// Each step computes hash*38 + bits, because += adds the old hash back in.
		hash += hash * 37 + Float.floatToIntBits(x);
		hash += hash * 37 + Float.floatToIntBits(y);
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		NNode node = (NNode)obj;
		if (node == null) {
			return false;
		}
		return Float.floatToIntBits(this.x) == Float.floatToIntBits(node.x)
				&& Float.floatToIntBits(this.y) == Float.floatToIntBits(node.y);
	}
	
	public boolean online(Vector2f vec){
		if(nodeList != null)
		{	
			int len = nodeList.length;
			for(int i = 0; i < len; i++){
				if(PUtils.online(x, y, nodeList[i].x, nodeList[i].y, vec)){
					return true;
				}
			}
		}
		return false;
	}
	
	public NNode[] cloneNodes(){
		NNode[] nodes = new NNode[nodeList.length];
		System.arraycopy(this.nodeList, 0, nodes, 0, this.nodeList.length);
		return nodes;
	}
	
	public Vector2f getPos(){
		return new Vector2f(x, y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
	public float distance(NNode node){
		double x1 = x - node.x;
		double y1 = y - node.y;
		return FastMath.sqrt((float)(x1*x1+y1*y1));
	}
	
	public float distance(Vector2f vec){
		return vec.distance(x, y);
	}
	
	public float distanceSquared(NNode node){
		double x1 = x - node.x;
		double y1 = y - node.y;
		return (float)(x1*x1+y1*y1);
	}
	
	public float distanceSquared(Vector2f vec){
		return vec.distanceSquared(x, y);
	}

	public float getCost() {
		return cost;
	}
	
	@Override
	public String toString() {
		return id+":("+x+", "+y+")";
	}
	
	public String toString2() {
		StringBuffer sb = new StringBuffer();
		int len = nodeList.length;
		for(int i = 0; i < len; i++){
			sb.append(nodeList[i]);
		}
		
		return sb.toString();
	}
}
