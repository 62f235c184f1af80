/*
 * Groups SingleTranscheck instances as one WuiMultiElement, adding no methods.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface TranscheckTable extends WuiMultiElement<SingleTranscheck> {
}
