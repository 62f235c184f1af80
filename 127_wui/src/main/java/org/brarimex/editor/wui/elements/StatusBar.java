/*
 * Groups SingleStatusBar instances as one WuiMultiElement and adds no methods.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface StatusBar extends WuiMultiElement<SingleStatusBar> {
}
