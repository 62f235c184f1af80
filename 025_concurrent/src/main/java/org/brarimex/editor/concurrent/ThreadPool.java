/*
 * ExecutorService with a name and a replaceable ThreadLocalConfigurator whose hooks run around
 * task execution.
 */
package org.brarimex.editor.concurrent;

import java.util.concurrent.ExecutorService;

public interface ThreadPool extends ExecutorService {

	String getName();

	ThreadLocalConfigurator getThreadLocalConfigurator();

	void setThreadLocalConfigurator(ThreadLocalConfigurator configurator);

}
