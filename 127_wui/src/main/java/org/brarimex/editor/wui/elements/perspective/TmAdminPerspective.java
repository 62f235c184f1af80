/*
 * Perspective with default name "tmAdmin" that adds nothing to WuiPerspective.
 */
package org.brarimex.editor.wui.elements.perspective;

public interface TmAdminPerspective extends WuiPerspective {

    final String DEFAULT_NAME = "tmAdmin";

}
