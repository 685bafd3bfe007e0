package jif.updater.impl;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jif.updater.Updatable;
import jif.updater.Updater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs on the caller's thread: each update() first runs the queued temporary runnables once, then
 * every sync updatable in order. Return values of update() are ignored: an updatable stays
 * registered. A failure is logged and does not stop the others.
 */
public class SimpleUpdater implements Updater {
	private static final Logger				log				= LoggerFactory.getLogger(SimpleUpdater.class);

	private final List<Updatable>			syncUpdatables	= new CopyOnWriteArrayList<Updatable>();
	private final Queue<Runnable>			tempRunnables	= new ConcurrentLinkedQueue<Runnable>();
	// async updatable -> its run in progress; one run at a time for each
	private final Map<Updatable, Future<?>>	asyncUpdatables	= new ConcurrentHashMap<Updatable, Future<?>>();
	private ExecutorService					asyncPool;

	public SimpleUpdater() {
	}

	@Override
	public void addSyncUpdatable(Updatable updatable) {
		syncUpdatables.add(updatable);
	}

	@Override
	public void addSyncUpdatableToFirst(Updatable updatable) {
		syncUpdatables.add(0, updatable);
	}

	@Override
	public void addTempSyncRunnable(Runnable runnable) {
		tempRunnables.add(runnable);
	}

	@Override
	public synchronized void addAsyncUpdatable(Updatable updatable) {
		if (asyncPool == null) {
			asyncPool = Executors.newCachedThreadPool();
		}
		asyncUpdatables.put(updatable, asyncPool.submit(new AsyncRun(updatable)));
	}

	@Override
	public void update() {
		Runnable runnable;
		while ((runnable = tempRunnables.poll()) != null) {
			try {
				runnable.run();
			} catch (Exception e) {
				log.error("temp runnable " + runnable + " failed", e);
			}
		}
		for (Updatable updatable : syncUpdatables) {
			try {
				updatable.update();
			} catch (Exception e) {
				log.error("updatable " + updatable + " failed", e);
			}
		}
		// start the next run of each async updatable whose last run has finished
		for (Map.Entry<Updatable, Future<?>> e : asyncUpdatables.entrySet()) {
			if (e.getValue().isDone()) {
				e.setValue(asyncPool.submit(new AsyncRun(e.getKey())));
			}
		}
	}

	private static class AsyncRun implements Runnable {
		private final Updatable	updatable;

		AsyncRun(Updatable updatable) {
			this.updatable = updatable;
		}

		@Override
		public void run() {
			try {
				updatable.update();
			} catch (Exception e) {
				log.error("async updatable " + updatable + " failed", e);
			}
		}
	}
}
