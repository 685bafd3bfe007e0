/*
 * Iterates primitive ints without boxing; call hasNext before each next.
 */
package com.xy.util;

public interface IntIterator {
	/**
	 * 检测是否有下一个
	 */
	public boolean hasNext();
	/**
	 * 获取下一个
	 */
	public int next();

}
