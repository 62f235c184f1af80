/*
 * Multi-element grouping SingleEditorToolbar elements; it adds no methods.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface EditorToolbar extends WuiMultiElement<SingleEditorToolbar> {

}
