package jif.updater;

/**
 * 更新器
 */
public interface Updater {
	/**
	 * 添加受某线程同步的可更新接口
	 */
	void addSyncUpdatable(Updatable updatable);
	
	/**
	 * 添加到顶端
	 */
	void addSyncUpdatableToFirst(Updatable updatable);
	
	/**
	 * 添加可以在本次或者下一次更新时执行的任务，此任务不会重复执行
	 */
	void addTempSyncRunnable(Runnable runnable);
	
	/**
	 * 添加一个可独立在线程池中执行的
	 * @param updatable
	 */
	void addAsyncUpdatable(Updatable updatable);
	
	/**
	 * 对所有接口进行更新
	 */
	void update();
}
