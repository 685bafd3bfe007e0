package com.xy.util;

import gnu.trove.list.array.TIntArrayList;

/**
 * Growable list of primitive ints (no boxing).
 */
public class IntList extends TIntArrayList {

	public IntList() {
		super();
	}

	public IntList(int capacity) {
		super(capacity);
	}

	/**
	 * ordered: removals keep the order of the remaining values; TIntArrayList always does.
	 */
	public IntList(int capacity, boolean ordered) {
		super(capacity);
	}
}
