/*
 * Shares one thread pool through a lazily created singleton, whose public pool field callers
 * submit work to.
 */
package com.calvevio.buttonview.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolSingleton {

	private int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private int KEEP_ALIVE_TIME = 1;
	public ExecutorService pool;
	private static ThreadPoolSingleton instance = null;

	private ThreadPoolSingleton() {
		// Core and maximum sizes both equal the processor count and the queue is unbounded, so
		// extra tasks wait in the queue instead of adding threads.
		pool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public static ThreadPoolSingleton getInstance() {
		if (instance == null) {
			instance = new ThreadPoolSingleton();
		}
		return instance;
	}
}
