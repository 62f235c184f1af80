/*
 * Perspective with default name "home" that adds nothing to WuiPerspective.
 */
package org.brarimex.editor.wui.elements.perspective;

public interface HomePerspective extends WuiPerspective {

    final String DEFAULT_NAME = "home";

}
