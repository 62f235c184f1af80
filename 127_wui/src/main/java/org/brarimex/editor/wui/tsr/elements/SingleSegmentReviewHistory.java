package org.brarimex.editor.wui.tsr.elements;

import org.brarimex.editor.wui.elements.SingleSegmentHistory;

/**
 * Review-history form of the segment history view of one document.
 */
public interface SingleSegmentReviewHistory extends SingleSegmentHistory {

}
