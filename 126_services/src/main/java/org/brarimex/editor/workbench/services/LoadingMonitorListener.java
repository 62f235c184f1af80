/*
 * Callback that receives a single success flag for the components it watches.
 */
package org.brarimex.editor.workbench.services;

public interface LoadingMonitorListener {

	void componentsLoaded(boolean success);

}
