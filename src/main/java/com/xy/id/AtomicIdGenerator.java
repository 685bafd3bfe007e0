/*
 * Hi/lo generator whose low half comes from an atomic counter; the first getLow returns lowoffset
 * + 1.
 */
package com.xy.id;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述: id 生成器
 * <p/>
 *
 */
public class AtomicIdGenerator extends HiLoIdGenerator {


	protected AtomicInteger low ;

	public AtomicIdGenerator(int hi, int lowoffset) {
		super(hi);
		low = new AtomicInteger(lowoffset);
	}

	@Override
	public int getLow() {
		return low.incrementAndGet();
	}
}
