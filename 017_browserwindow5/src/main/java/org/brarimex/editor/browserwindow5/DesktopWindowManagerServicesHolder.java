/*
 * Holds WindowManager services through the generic holder base and tells callers a window manager
 * is required.
 */
package org.brarimex.editor.browserwindow5;

import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.osgi.AbstractServicesHolderService;

public class DesktopWindowManagerServicesHolder extends AbstractServicesHolderService<WindowManager>
		implements WindowManagerServicesHolder {

	/**
	 * Returns true unconditionally, whatever services are held.
	 */
	@Override
	public boolean isWindowManagerNeeded() {
		return true;
	}
}
