/*
 * Perspective with default name "blacklistAdmin", adding a readable and writable refresh-needed
 * flag.
 */
package org.brarimex.editor.wui.elements.perspective;

public interface BlacklistAdminPerspective extends WuiPerspective {

    final String DEFAULT_NAME = "blacklistAdmin";

    public boolean isRefreshNeeded();

    public void setRefreshNeeded(boolean refreshNeeded);

}
