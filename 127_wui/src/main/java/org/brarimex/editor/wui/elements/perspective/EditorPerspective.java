/*
 * Perspective with default name "editor", adding a readable and writable continue-loading flag.
 */
package org.brarimex.editor.wui.elements.perspective;

public interface EditorPerspective extends WuiPerspective {

    final String DEFAULT_NAME = "editor";

    public boolean isContinueLoading();

    public void setContinueLoading(boolean continueLoading);

}
