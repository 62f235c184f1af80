/*
 * Adapts a ThreadPoolImpl to ObservedPool by forwarding each query to the executor on every call,
 * so values are read live and never stored. Keep-alive time is reported in minutes, the unit the
 * pool was built with. Thread info is flattened from the pool's map, keyed by runnable, into a map
 * from thread name to task name.
 */
package org.brarimex.editor.concurrent.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.concurrent.ObservedPool;

public class ObservedThreadPool implements ObservedPool {

	private ThreadPoolImpl _threadPool;

	public ObservedThreadPool(ThreadPoolImpl thredPool) {
		_threadPool = thredPool;
	}

	@Override
	public int getActiveCount() {
		return getThreadPool().getActiveCount();
	}

	@Override
	public long getCompletedTaskCount() {
		return getThreadPool().getCompletedTaskCount();
	}

	@Override
	public int getCorePoolSize() {
		return getThreadPool().getCorePoolSize();
	}

	@Override
	public long getKeepAliveTime() {
		return getThreadPool().getKeepAliveTime(ThreadPoolImpl.TIME_UNIT_MINUTES);
	}

	@Override
	public int getLargestPoolSize() {
		return getThreadPool().getLargestPoolSize();
	}

	@Override
	public int getMaximumPoolSize() {
		return getThreadPool().getMaximumPoolSize();
	}

	@Override
	public String getName() {
		return getThreadPool().getName();
	}

	@Override
	public int getPoolSize() {
		return getThreadPool().getPoolSize();
	}

	@Override
	public int getQueueSize() {
		// Counts tasks waiting in the queue. For pools built by ThreadPoolCreatorImpl this reads
		// zero, because a SynchronousQueue holds no elements.
		return getThreadPool().getQueue().size();
	}

	@Override
	public long getTaskCount() {
		return getThreadPool().getTaskCount();
	}

	@Override
	public Map<String, String> getThreadInfo() {
		Map<String, String> result = null;
		// getThreadInfo returns a copy, so iterating it does not clash with tasks starting or
		// finishing on other threads.
		Map<Runnable, ThreadInfo> info = getThreadPool().getThreadInfo();
		result = new HashMap<String, String>(info.size());

		ThreadInfo threadInfo = null;
		for (Map.Entry<Runnable, ThreadInfo> e : info.entrySet()) {
			threadInfo = e.getValue();

			// If two entries share a thread name, the HashMap keeps only the last one; a task
			// without a name maps to null.
			result.put(threadInfo.getThreadName(), threadInfo.getTaskName());

		}

		return result;
	}

	private ThreadPoolImpl getThreadPool() {
		return _threadPool;
	}

}
