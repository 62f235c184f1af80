/*
 * Builds ThreadPoolImpl instances with a direct-handoff SynchronousQueue, an abort rejection
 * policy and threads named after the pool. It then registers an observable view of each pool in
 * the bucket, if one was supplied. Because nothing is queued, a task submitted while
 * maximumPoolSize threads are all busy is rejected with RejectedExecutionException.
 */
package org.brarimex.editor.concurrent.impl;

import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import org.brarimex.editor.concurrent.ThreadPool;
import org.brarimex.editor.concurrent.ThreadPoolCreator;

public class ThreadPoolCreatorImpl implements ThreadPoolCreator {

	private static final String DASH = "-"; //$NON-NLS-1$

	private static class NamedThreadFactory implements ThreadFactory {
		private String poolName;
		private ThreadFactory wrappedFactory;
		private int threadCounter = 0;

		private NamedThreadFactory(String poolName) {
			this.poolName = poolName;
			wrappedFactory = Executors.defaultThreadFactory();
			threadCounter = 0;
		}

		public Thread newThread(Runnable r) {
			Thread t = wrappedFactory.newThread(r);
			// The counter starts at 0 for each factory, so a pool named io yields threads io-0,
			// io-1, io-2 in creation order.
			t.setName(poolName + DASH + threadCounter++);
			return t;
		}
	}

	private AppendablePoolBucket _poolBucket;

	public ThreadPoolCreatorImpl(AppendablePoolBucket poolBucket) {
		_poolBucket = poolBucket;
	}

	public ThreadPool createThreadPool(int initialPoolSize, int maximumPoolSize, long keepThreadAliveTime, String poolName) {

		// ThreadPoolImpl reads keepThreadAliveTime as minutes; threads above initialPoolSize that
		// stay idle that long are ended.
		ThreadPoolImpl pool = new ThreadPoolImpl(initialPoolSize, maximumPoolSize, keepThreadAliveTime,
				new SynchronousQueue<Runnable>(), new NamedThreadFactory(poolName), new ThreadPoolExecutor.AbortPolicy(),
				poolName);
		// A null bucket is allowed; the pool then works but is not exposed for monitoring.
		if (getPoolBucket() != null) {
			getPoolBucket().addPool(new ObservedThreadPool(pool));
		}
		return pool;
	}

	private AppendablePoolBucket getPoolBucket() {
		return _poolBucket;
	}

}
