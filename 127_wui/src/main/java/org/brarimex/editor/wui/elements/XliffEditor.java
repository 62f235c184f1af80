/*
 * Marker interface for a multi-element made of SingleXliffEditor sub-elements, declaring nothing
 * of its own.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface XliffEditor
        extends WuiMultiElement<SingleXliffEditor> {

}
