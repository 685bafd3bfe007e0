package com.xy;

/**
 * 计算满足特定条件的数量
 *  
 */

public interface VisitorCounter<T> 
{	

	/**
	 * 是否进行统计
	 */
	public int visit(T t); 

}
