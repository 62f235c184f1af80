/*
 * A process-wide singleton, built while the class initializes, that creates one thread pool per
 * ExecutorId slot and hands the pools to a ThreadPoolHolder. All pools come from a
 * ThreadPoolCreatorImpl that shares one PoolBucketImpl with the holder. The
 * org.brarimex.editor.executors system property chooses between fixed pool settings and values
 * read through ConfigurationReader. Lookups, observed-pool listing and thread-local configuration
 * are all delegated to the holder.
 */
package org.brarimex.editor.thread;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import org.brarimex.editor.concurrent.ObservedPool;
import org.brarimex.editor.concurrent.ThreadLocalConfigurator;
import org.brarimex.editor.concurrent.ThreadPool;
import org.brarimex.editor.concurrent.ThreadPoolCreator;
import org.brarimex.editor.concurrent.impl.AppendablePoolBucket;
import org.brarimex.editor.concurrent.impl.PoolBucketImpl;
import org.brarimex.editor.concurrent.impl.ThreadPoolCreatorImpl;

public class Executors {

	/**
	 * Determines the style of Executors work. The absence of this property means
	 * default style, which requires additional configuration. "simple" means that
	 * executors will be created with settings which do not need additional
	 * configuring.
	 */
	public static final String EXECUTORS_PROPERTY = "org.brarimex.editor.executors"; //$NON-NLS-1$

	public static final String EXECUTORS_SIMPLE = "simple"; //$NON-NLS-1$

	/**
	 * Built during static initialization; in default style, a configuration failure inside
	 * getValidInt therefore surfaces as an ExceptionInInitializerError on first use of the class.
	 */
	private final static Executors instance = new Executors();

	private ThreadPoolHolder _poolsHolder;

	public static Executors getInstance() {
		return instance;
	}

	private Executors() {
		AppendablePoolBucket bucket = new PoolBucketImpl();
		ThreadPoolCreator creator = new ThreadPoolCreatorImpl(bucket);
		// The array is sized by the number of enum constants and indexed by getOrderOrdinal, so a
		// new ExecutorId needs a distinct in-range ordinal and a pool assigned here.
		ThreadPool[] pools = new ThreadPool[ExecutorId.values().length];
		final String poolName = "tp-multipurpose"; //$NON-NLS-1$
		ThreadPool threadPool;
		final String executorsPropertyValue = System.getProperty(EXECUTORS_PROPERTY);
		// Only the exact value "simple" selects fixed settings; an absent or different value reads
		// the configuration.
		if (EXECUTORS_SIMPLE.equals(executorsPropertyValue)) {
			threadPool = createSimpleThreadPool(creator, poolName);
		} else {
			threadPool = createDefaultThreadPool(creator, poolName);
		}
		pools[ExecutorId.MULTIPURPOSE.getOrderOrdinal()] = threadPool;
		_poolsHolder = new ThreadPoolHolder(bucket, pools);
	}

	public ExecutorService getExecutor(ExecutorId executorId) {
		return getPoolsHolder().getThreadPool(executorId);
	}

	public Collection<ObservedPool> getObservedThreadPools() {
		return getPoolsHolder().getObservedThreadPools();
	}

	public void setThreadLocalConfigurator(ThreadLocalConfigurator threadLocalConfigurator) {
		getPoolsHolder().addThreadLocalConfigurator(threadLocalConfigurator);
	}

	private ThreadPool createDefaultThreadPool(ThreadPoolCreator creator, String poolName) {
		int corePoolSize;
		int maximumPoolSize;
		long keepThreadAliveTime;
		// Each call reads the defaults and the external file afresh; a missing key or an
		// unparsable value throws NumberFormatException out of the constructor.
		final ConfigurationReader configurationReader = new ConfigurationReader();
		configurationReader.readConfiguration();
		corePoolSize = configurationReader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_CORE);
		maximumPoolSize = configurationReader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_MAX);
		// The int value widens to long for the creator.
		keepThreadAliveTime = configurationReader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_KEEPALIVE);
		return creator.createThreadPool(corePoolSize, maximumPoolSize, keepThreadAliveTime, poolName);
	}

	private ThreadPool createSimpleThreadPool(ThreadPoolCreator creator, String poolName) {
		int corePoolSize = 5;
		// The maximum of Integer.MAX_VALUE leaves pool growth effectively unbounded.
		int maximumPoolSize = Integer.MAX_VALUE;
		long keepThreadAliveTime = 30L;
		return creator.createThreadPool(corePoolSize, maximumPoolSize, keepThreadAliveTime, poolName);
	}

	private ThreadPoolHolder getPoolsHolder() {
		return _poolsHolder;
	}
}
