/*
 * Offers a window manager that may be absent, and whether one is needed.
 */
package org.brarimex.editor.browserwindow.services;

import java.util.Optional;

public interface WindowManagerServicesHolder {

    Optional<WindowManager> getOptionalService();

    boolean isWindowManagerNeeded();
}
