// Stand-in for the maker's native browser-window framework (bbdaf): told when a window's page fails
// to load; returns whether to retry.
package org.brarimex.bbdaf.api;

@FunctionalInterface
public interface FailLoadingListener {

	boolean loadingFailed(String threadName, String errorMessage, Throwable exception);
}
