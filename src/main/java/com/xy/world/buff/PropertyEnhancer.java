/*
 * enhance receives a PropertyCalculator so an implementor can adjust its attribute values.
 */
package com.xy.world.buff;

public interface PropertyEnhancer {
	public void enhance(PropertyCalculator cal);
}
