package com.xy.id;

/**
 * 描述: id 生成器
 * <p/>
 *
 */
public interface IntIdGenerator {

	/**
	 * Returns a new int id on each call.
	 */
	int next();
}
