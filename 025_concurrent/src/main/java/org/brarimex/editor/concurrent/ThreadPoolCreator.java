/*
 * Factory for named thread pools with minimum and maximum thread counts and a keep-alive time.
 */
package org.brarimex.editor.concurrent;

public interface ThreadPoolCreator {

	ThreadPool createThreadPool(int minThreadCount, int maxThreadCount, long keepThreadAliveMinutes, String name);
}
