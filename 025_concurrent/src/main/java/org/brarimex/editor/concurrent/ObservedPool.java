/*
 * Read-only view of a thread pool's sizes, task counters and queue length, plus a map from worker
 * thread names to the names of running tasks.
 */
package org.brarimex.editor.concurrent;

import java.util.Map;

public interface ObservedPool {

	int getActiveCount();

	long getCompletedTaskCount();

	int getCorePoolSize();

	long getKeepAliveTime();

	int getLargestPoolSize();

	int getMaximumPoolSize();

	String getName();

	int getPoolSize();

	int getQueueSize();

	long getTaskCount();

	Map<String, String> getThreadInfo();
}
