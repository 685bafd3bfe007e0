package com.xy.id;

/**
 * 描述: id 生成器
 * <p/>
 *
 */
public interface LongIdGenerator {

	/**
	 * Returns a new long id on each call.
	 */
	long next();
}
