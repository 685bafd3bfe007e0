package com.xy.aoi;

/**
 * Visit callback; a result of 2 stops the walk, 1 continues it.
 */
public abstract class AOIVisitor {

	/**
	 * Holds the last visit's result, readable after a walk.
	 */
	public int retVal = 1;
	
	protected abstract int visitImplement(AOIEntity source, AOIEntity target);
	
	public int visit(AOIEntity source, AOIEntity target) {
		retVal = visitImplement(source, target);
		return retVal;
	}
	
	public int getRetValue() {
		return retVal;
	}

}
