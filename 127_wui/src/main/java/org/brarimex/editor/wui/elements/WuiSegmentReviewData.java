/*
 * Holds the review data of one document. The doc id is fixed at construction, and a transformed
 * review map stays null until setTransformedReviewData is called.
 */
package org.brarimex.editor.wui.elements;

import java.util.Map;

public class WuiSegmentReviewData {

    /**
     * Both sentinels equal -1; this one is typed long and the next one int.
     */
    public static final long ADMIN_NO_SEGMENT_ID = -1;
    public static final int NO_SEGMENT_ID = -1;

    private int _docId;

    private Map<String, Object> _transformedReviewData;

    public WuiSegmentReviewData(final int docId) {
        // Only the private setter writes the doc id, so it cannot change after construction.
        setDocId(docId);
    }

    /**
     * @return the docId
     */
    public int getDocId() {
        return _docId;
    }

    /**
     * @return the transformedReviewData
     */
    public Map<String, Object> getTransformedReviewData() {
        return _transformedReviewData;
    }

    /**
     * @param transformedReviewData
     *            the transformedReviewData to set
     */
    public void setTransformedReviewData(final Map<String, Object> transformedReviewData) {
        // Stores the map reference as given, so later edits to that map show through the getter.
        _transformedReviewData = transformedReviewData;
    }

    /**
     * @param docId
     *            the docId to set
     */
    private void setDocId(final int docId) {
        _docId = docId;
    }

}
