/*
 * Holds the values submitted by the segment filters dialog: the dialog's id and the maximum word
 * count for short segments.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class SegmentFiltersConfigurationParameters extends
        AbstractXliffControllerParameters {

    private String _dialogId;

    /**
     * Defaults to 0 when the request does not set it.
     */
    private int _shortSegmentFilterMaxWordCount;

    public String getDialogId() {
        return _dialogId;
    }

    public int getShortSegmentFilterMaxWordCount() {
        return _shortSegmentFilterMaxWordCount;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setShortSegmentFilterMaxWordCount(
            int shortSegmentFilterMaxWordCount) {
        _shortSegmentFilterMaxWordCount = shortSegmentFilterMaxWordCount;
    }
}
