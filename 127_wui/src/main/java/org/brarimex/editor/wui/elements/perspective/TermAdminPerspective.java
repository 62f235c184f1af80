/*
 * Perspective with default name "termAdmin", adding a readable and writable refresh-needed flag.
 */
package org.brarimex.editor.wui.elements.perspective;

public interface TermAdminPerspective extends WuiPerspective {

    final String DEFAULT_NAME = "termAdmin";

    public boolean isRefreshNeeded();

    public void setRefreshNeeded(boolean refreshNeeded);

}
