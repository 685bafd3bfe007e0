/*
 * Keeps a shared Random and a watchdog for main-loop threads. Threads register themselves with
 * addMainThread. startMainThreadCheck starts one daemon thread that wakes every CHECK_INTERVAL,
 * snapshots the registered threads' stacks, drops and logs dead threads, and warns when a running
 * thread shows the same stack as in the previous round.
 */
package jif.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtil {
	private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

	public static final Random RND = new Random();

	/** 检查间隔（毫秒） */
	private static final long CHECK_INTERVAL = 5000L;

	private static final List<Thread> mainThreads = new CopyOnWriteArrayList<Thread>();

	private static Thread checker;

	/**
	 * 将当前线程登记为主循环线程，由 {@link #startMainThreadCheck()} 监视。
	 */
	public static void addMainThread() {
		mainThreads.add(Thread.currentThread());
	}

	/**
	 * 启动守护线程：每 5 秒查看登记的主循环线程，线程已死或停在同一处（非睡眠）则打印其堆栈。
	 */
	public static synchronized void startMainThreadCheck() {
		// The synchronized null check means repeated calls start only one checker.
		if (checker != null) {
			return;
		}
		checker = new Thread(new Runnable() {
			@Override
			public void run() {
				// Empty at first, so no thread can be reported as hung in the first round.
				StackTraceElement[][] last = new StackTraceElement[0][];
				while (true) {
					try {
						Thread.sleep(CHECK_INTERVAL);
					} catch (InterruptedException e) {
						// An interrupt ends the checker, but checker stays set, so it is never
						// started again.
						return;
					}
					Thread[] threads = mainThreads.toArray(new Thread[0]);
					StackTraceElement[][] now = new StackTraceElement[threads.length][];
					for (int i = 0; i < threads.length; i++) {
						Thread t = threads[i];
						if (!t.isAlive()) {
							log.error("main thread " + t.getName() + " is dead");
							mainThreads.remove(t);
							continue;
						}
						now[i] = t.getStackTrace();
						// The loop sleeps between cycles; the same stack twice while not sleeping means it hangs.
						if (t.getState() != Thread.State.TIMED_WAITING && i < last.length
								&& now[i].length > 0 && Arrays.equals(now[i], last[i])) {
							StringBuilder sb = new StringBuilder("main thread " + t.getName() + " seems hung, state " + t.getState());
							for (StackTraceElement e : now[i]) {
								sb.append("\n\tat ").append(e);
							}
							log.warn(sb.toString());
						}
					}
					last = now;
				}
			}
		}, "MainThreadCheck");
		// Daemon, so it never keeps the JVM alive.
		checker.setDaemon(true);
		checker.start();
	}
}
