package com.xy.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jif.net.AsyncCall;

/**
 * Background worker pool (daemon threads). The queue is unbounded, so tasks run in submission
 * order on corePoolSize threads; ThreadPoolExecutor adds threads up to maxPoolSize only when the
 * queue is full, which this queue never is.
 */
public class DefaultThreadPool extends ThreadPoolExecutor implements ThreadPool {
	private static final AtomicInteger poolCount = new AtomicInteger();

	public DefaultThreadPool(int corePoolSize, int maxPoolSize) {
		super(corePoolSize, maxPoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("pool-" + poolCount.incrementAndGet()));
	}

	@Override
	public void execute(AsyncCall asyncCall) {
		super.execute(asyncCall);
	}

	private static class NamedThreadFactory implements ThreadFactory {
		private final String prefix;
		private final AtomicInteger count = new AtomicInteger();

		NamedThreadFactory(String prefix) {
			this.prefix = prefix;
		}

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	}
}
