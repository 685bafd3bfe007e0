/*
 * Long ids put getHi() in the upper 32 bits and getLow() below; hi 1, low 5 gives 4294967301.
 */
package com.xy.id;

/**
 * 描述: id 生成器
 * <p/>
 *
 */
public abstract class HiLoIdGenerator implements LongIdGenerator {

	protected int hi;

	public HiLoIdGenerator(int hi) {
		this.hi = hi;
	}

	public int getHi() {
		return hi;
	}

	public abstract int getLow();

	@Override
	public long next() {
		long l = 0;
		l |= getHi();
		l <<= 32;
		l |= getLow();
		return l;
	}
}
