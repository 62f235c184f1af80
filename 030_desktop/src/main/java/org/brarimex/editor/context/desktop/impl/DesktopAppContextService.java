/*
 * Reports fixed desktop values for the application context: no application name (null), never
 * clustered and never marked unhealthy.
 */
package org.brarimex.editor.context.desktop.impl;

import org.brarimex.editor.context.services.AppContextService;

public class DesktopAppContextService implements AppContextService {

	@Override
	public String getAppName() {
		return null;
	}

	@Override
	public boolean isClustered() {
		return false;
	}

	@Override
	public boolean isMarkedAsUnhealthy() {
		return false;
	}
}
