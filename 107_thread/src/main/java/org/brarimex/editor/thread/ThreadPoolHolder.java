/*
 * Keeps one executor per ExecutorId, looked up by that id's order ordinal, plus an
 * AppendablePoolBucket that supplies the observed pools for status reporting. The constructor
 * needs both arguments and exactly one pool slot per ExecutorId constant, so later lookups and
 * configurator updates work on a fixed-size copy of the array.
 */
package org.brarimex.editor.thread;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import org.brarimex.editor.concurrent.ObservedPool;
import org.brarimex.editor.concurrent.ThreadLocalConfigurator;
import org.brarimex.editor.concurrent.ThreadPool;
import org.brarimex.editor.concurrent.impl.AppendablePoolBucket;

public class ThreadPoolHolder {

	private AppendablePoolBucket _bucket;

	private ThreadPool[] _pools;

	public ThreadPoolHolder(AppendablePoolBucket bucket, ThreadPool[] pools) {
		if (bucket == null || pools == null) {
			throw new IllegalArgumentException("Null parameter(s)");
		}

		// With, say, three ExecutorId constants, an array of two or four pools is rejected here.
		if (pools.length != ExecutorId.values().length) {
			throw new IllegalArgumentException("pools size must match ExecutorId enums count");
		}

		_bucket = bucket;
		// Copying the array keeps later reassignments in the caller's array from changing which
		// pool an id maps to; the pool objects themselves are shared.
		_pools = Arrays.copyOf(pools, pools.length);
	}

	public void addThreadLocalConfigurator(ThreadLocalConfigurator threadLocalConfigurator) {
		if (threadLocalConfigurator == null) {
			throw new IllegalArgumentException("Null thread local configurator");
		}

		// The same configurator instance is installed on every held pool.
		for (ThreadPool p : _pools) {
			p.setThreadLocalConfigurator(threadLocalConfigurator);
		}
	}

	public Collection<ObservedPool> getObservedThreadPools() {
		return getBucket().getPools();
	}

	public ExecutorService getThreadPool(ExecutorId executorId) {
		if (executorId == null) {
			throw new IllegalArgumentException("Null executor ID");
		}

		return _pools[executorId.getOrderOrdinal()];
	}

	private AppendablePoolBucket getBucket() {
		return _bucket;
	}

}
