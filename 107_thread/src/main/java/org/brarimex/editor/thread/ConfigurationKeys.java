/*
 * String constants that name configuration properties; Executors reads the three multipurpose pool
 * keys through ConfigurationReader, and the private constructor blocks instantiation.
 */
package org.brarimex.editor.thread;

public class ConfigurationKeys {

	public static final String MULTIPURPOSE_POOL_CORE = "multipurpose.pool.core"; //$NON-NLS-1$

	public static final String MULTIPURPOSE_POOL_KEEPALIVE = "multipurpose.pool.keepalive.minutes"; //$NON-NLS-1$

	public static final String MULTIPURPOSE_POOL_MAX = "multipurpose.pool.max"; //$NON-NLS-1$

	public static final String QUEUED_ACTION_EXECUTOR_PERMITS = "queued.action.executor.permits"; //$NON-NLS-1$

	private ConfigurationKeys() {
	}
}
