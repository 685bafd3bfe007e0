/*
 * Holds a polygon vertex's position and, after NavMesh.rebuild, the vertices it links to; equality
 * and hashing use the exact float bits of the position, so 0.0 and -0.0 differ.
 */
package com.xy.map.pathfinder;

import com.xy.math.Vector2f;

import java.util.List;

/** 多边形顶点 */
public class PNode
{
	public int id = -1;
	Vector2f pos;
	/**
	 * Links built by NavMesh.rebuild; null until then.
	 */
	List<PNode> list;
	
	public PNode(Vector2f pos){
		this.pos = pos;
	}
	
	public Vector2f getPos(){
		return pos;
	}
	
	public List<PNode> getList(){
		return list;
	}
	
	@Override
	public int hashCode() {
		int hash = 37;
		hash += hash * 37 + Float.floatToIntBits(pos.x);
		hash += hash * 37 + Float.floatToIntBits(pos.y);
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		PNode node = (PNode)obj;
		if (node == null) {
			return false;
		}
		return Float.floatToIntBits(pos.x) == Float.floatToIntBits(node.pos.x) && Float.floatToIntBits(pos.y) == Float.floatToIntBits(node.pos.y);
	}
}
