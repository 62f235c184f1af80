/*
 * Perspective with default name "quickTools" that adds nothing to WuiPerspective.
 */
package org.brarimex.editor.wui.elements.perspective;

public interface QtPerspective extends WuiPerspective {

    final String DEFAULT_NAME = "quickTools";

}
