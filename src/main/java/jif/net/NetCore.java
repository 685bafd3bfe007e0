/*
 * Runs every registered client session service on a dedicated thread, calling each one's update in
 * a fixed-rate loop until the thread is interrupted. Services are added to a list that update and
 * shutdown also lock, so a service added from another thread cannot race the loop. start launches
 * the thread that executes run; run calls update, logs any exception without stopping, and sleeps
 * for whatever is left of each tick.
 */
package jif.net;

import java.util.ArrayList;
import java.util.List;

import jif.updater.Updatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetCore implements Runnable, Updatable {
	private static final int DEFAULT_UPDATE_MILLIS = 80;
	private static final Logger log = LoggerFactory.getLogger(NetCore.class);
	private int updateMillis;
	private ArrayList<AbstractClientSessionService> sessionServices;

	public NetCore() {
		this(DEFAULT_UPDATE_MILLIS);
	}

	public NetCore(int updateMillis) {
		this.updateMillis = updateMillis;
		this.sessionServices = new ArrayList<AbstractClientSessionService>();
	}

	public void start() {
		new Thread(this, "NetCore").start();
	}
	
	public void addClientSessionService(AbstractClientSessionService clientSessionService) {
		synchronized (sessionServices) {
			sessionServices.add(clientSessionService);
		}
	}

	/**
	 * Returns the live field itself, so callers that iterate it should lock on it the way update
	 * and shutdown do.
	 */
	public List<AbstractClientSessionService> getClientSessionService() {
		return sessionServices;
	}

	@Override
	public boolean update() {
		synchronized (sessionServices) {
			for (int i = 0; i < sessionServices.size(); i++) {
				AbstractClientSessionService service = sessionServices.get(i);
				service.update();
			}
		}
		return true;
	}

	public void shutdown() {
		synchronized (sessionServices) {
			for (int i = 0; i < sessionServices.size(); i++) {
				AbstractClientSessionService service = sessionServices.get(i);
				service.shutdown();
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			long startTime = System.nanoTime();
			try {
				update();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			// Elapsed nanoseconds become milliseconds: with updateMillis 80 and an update taking
			// 30 ms the thread sleeps 50 ms, while an update of 80 ms or more is followed by no
			// sleep.
			long estimatedMillis = (System.nanoTime() - startTime) / 1000000;
			if (estimatedMillis < updateMillis) {
				try {
					Thread.sleep(updateMillis - estimatedMillis);
				} catch (InterruptedException e) {
					log.error(e.getMessage(), e);
					// An interrupt during the sleep is the only way out of the loop.
					break;
				}
			}

		}
	}
}
