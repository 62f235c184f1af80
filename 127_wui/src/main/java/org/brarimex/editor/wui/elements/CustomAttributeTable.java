/*
 * Multi-element grouping SingleCustomAttributeTable elements; it adds no methods.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface CustomAttributeTable
    extends WuiMultiElement<SingleCustomAttributeTable> {

}
