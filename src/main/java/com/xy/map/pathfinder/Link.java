/*
 * Pairs two navigation nodes and hashes them by both endpoints' coordinates, so the hash depends
 * on which node is first.
 */
package com.xy.map.pathfinder;

public class Link {
	public NNode node1;
	public NNode node2;
	
	@Override
	public int hashCode() {
		int hash = 37;
		hash += hash * 37 + Float.floatToIntBits(node1.getPos().x);
		hash += hash * 37 + Float.floatToIntBits(node1.getPos().y);
		
		hash += hash * 37 + Float.floatToIntBits(node2.getPos().x);
		hash += hash * 37 + Float.floatToIntBits(node2.getPos().y);
		
		return hash;
	}
}
