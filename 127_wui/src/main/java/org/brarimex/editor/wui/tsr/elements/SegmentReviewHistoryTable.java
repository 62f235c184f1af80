package org.brarimex.editor.wui.tsr.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

/**
 * Multi-element built from single segment review history entries, one per open document.
 */
public interface SegmentReviewHistoryTable extends WuiMultiElement<SingleSegmentReviewHistory> {

}
