/*
 * Perspective with default name "project", adding a readable and writable continue-loading flag.
 */
package org.brarimex.editor.wui.elements.perspective;

public interface ProjectPerspective extends WuiPerspective {

    final String DEFAULT_NAME = "project";

    public boolean isContinueLoading();

    public void setContinueLoading(boolean continueLoading);

}
