/*
 * Marks a WuiMultiElement whose items are SingleSegmentTranslationHistory elements, and adds no
 * members of its own.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface SegmentTranslationHistoryTable
    extends WuiMultiElement<SingleSegmentTranslationHistory> {

}
