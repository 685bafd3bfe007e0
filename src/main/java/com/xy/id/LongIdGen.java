/*
 * Synchronized long counter that returns its current value, then steps it up or down; new
 * LongIdGen(100, false) yields 100, 99, 98.
 */
package com.xy.id;

public class LongIdGen {
	private long id = 1;
	private boolean ascend = true;

	public LongIdGen() {
	}

	public LongIdGen(int startId, boolean ascend) {
		this.id = startId;
		this.ascend = ascend;
	}

	public synchronized void setCurrentId(long id) {
		this.id = id;
	}

	public synchronized long getCurrentId() {
		return id;
	}

	/**
	 * 获取下一个ID
	 */
	public synchronized long nextId() {
		if (ascend)
			return id++;
		else
			return id--;
	}
}
