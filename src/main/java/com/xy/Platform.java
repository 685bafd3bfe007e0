package com.xy;

import com.xy.util.DefaultThreadPool;

import jif.persist.EntityManager;
import jif.updater.Updater;

/**
 * Process-wide holders set once by the server at start-up.
 */
public class Platform {

	private static EntityManager entityManager;
	private static Updater updater;
	private static DefaultThreadPool threadPool;

	public static EntityManager getEntityManager() {
		return entityManager;
	}

	public static void setEntityManager(EntityManager entityManager) {
		Platform.entityManager = entityManager;
	}

	/** The main-loop updater. */
	public static Updater getUpdater() {
		return updater;
	}

	public static void setUpdater(Updater updater) {
		Platform.updater = updater;
	}

	/** The pool that runs the role list, create and login calls off the main thread. */
	public static DefaultThreadPool getThreadPool() {
		return threadPool;
	}

	public static void setThreadPool(DefaultThreadPool threadPool) {
		Platform.threadPool = threadPool;
	}
}
