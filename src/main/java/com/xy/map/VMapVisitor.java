/*
 * Callback applied to a map unit that returns a boolean result.
 */
package com.xy.map;

import com.xy.world.obj.MapUnit;

public interface VMapVisitor {

	/**
	 * 回调处理方法
	 */
	boolean visit(MapUnit mapUnit);

}
