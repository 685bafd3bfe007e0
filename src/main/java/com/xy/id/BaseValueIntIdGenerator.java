/*
 * Increasing int ids from an atomic counter shared across threads; new
 * BaseValueIntIdGenerator(100) yields 101, 102.
 */
package com.xy.id;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述:带初始值的id 生成器，递增
 * <p/>
 *
 */
public class BaseValueIntIdGenerator implements IntIdGenerator {

	protected AtomicInteger id;

	public BaseValueIntIdGenerator(int initValue) {
		this.id = new AtomicInteger(initValue);
	}

	@Override
	public int next() {
		return id.incrementAndGet();
	}
}
