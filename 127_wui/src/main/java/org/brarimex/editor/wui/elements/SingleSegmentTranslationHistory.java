/*
 * Extends the segment history sub-element with clearElement, and serves as the item type of
 * SegmentTranslationHistoryTable.
 */
package org.brarimex.editor.wui.elements;

public interface SingleSegmentTranslationHistory extends SingleSegmentHistory {

    void clearElement();

}
