/*
 * Contract for reporting each component's load outcome and for registering listeners on an array
 * of components.
 */
package org.brarimex.editor.workbench.services;

public interface LoadingMonitorService {

	void componentLoaded(LoadingMonitorComponent component, boolean success);

	void registerListener(LoadingMonitorComponent[] components, LoadingMonitorListener listener);

	void unregisterListener(LoadingMonitorListener listener);
}
