/*
 * Per-element callback; VISIT_CONTINUE and VISIT_BREAK are the result codes for visit.
 */
package com.xy;

/**
 * 提供访问者模式，用于集合类的访问
 * 
 */
public interface Visitor<T> 
{

	/**
	 * 继续访问
	 */
	public static final int VISIT_CONTINUE = 1;
	
	/**
	 * 停止访问
	 */
	public static final int VISIT_BREAK = 2;
	
	public int visit(T t);
}
