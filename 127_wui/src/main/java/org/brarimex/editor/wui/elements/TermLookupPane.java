/*
 * Groups SingleTermLookup instances as one WuiMultiElement, with no added methods.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface TermLookupPane extends WuiMultiElement<SingleTermLookup> {
}
