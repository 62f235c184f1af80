/*
 * Carries the submitting thread's user context over to the thread that runs a task. taskSubmitted
 * stores the caller's context in a concurrent map keyed by the task. beforeTaskExecution takes it
 * out, installs it in ContextHolder and copies username and contextId into the logging MDC.
 * afterTaskExecution then clears the holder.
 */
package org.brarimex.editor.thread.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brarimex.editor.concurrent.ThreadLocalConfigurator;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.slf4j.MDC;

public class ThreadLocalConfiguratorImpl implements ThreadLocalConfigurator {

	/**
	 * Lookups use the Runnable's equals and hashCode, and the map must be concurrent because tasks
	 * are stored and removed from different threads.
	 */
	private Map<Runnable, UserContext> _threadLocalMap = new ConcurrentHashMap<Runnable, UserContext>();

	@Override
	public void afterTaskExecution(Runnable task, Throwable t) {
		ContextHolder.clearContext();
	}

	@Override
	public void beforeTaskExecution(Thread thread, Runnable task) {
		// Remove rather than get, so each stored context is applied once and its entry does not
		// stay in the map.
		UserContext context = getThreadLocalMap().remove(task);
		if (context != null) {
			ContextHolder.setContext(context);
			// Add logging context data
			if (context.getUsername() != null) {
				MDC.put("username", context.getUsername());
			}
			if (context.getUserContextId() != null) {
				MDC.put("contextId", context.getUserContextId());
			}
		}
	}

	@Override
	public void taskSubmitted(Runnable task) {
		UserContext callingThreadContext = ContextHolder.getContext();
		// A task submitted without a context gets no entry, so beforeTaskExecution leaves the
		// worker's holder unchanged.
		if (callingThreadContext != null) {
			getThreadLocalMap().put(task, callingThreadContext);
		}
	}

	private Map<Runnable, UserContext> getThreadLocalMap() {
		return _threadLocalMap;
	}
}
