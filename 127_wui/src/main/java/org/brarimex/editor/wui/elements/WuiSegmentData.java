package org.brarimex.editor.wui.elements;

import java.util.Map;

/**
 * Segment payload for one document, with flags saying which parts changed.
 */
public class WuiSegmentData {

    /**
     * The two sentinels share the value -1 but have different types, long and int.
     */
    public static final long ADMIN_NO_SEGMENT_ID = -1;
    public static final int NO_SEGMENT_ID = -1;

    private int _docId;

    private boolean _segmentStatusUpdated;

    private boolean _sourceContentUpdated;

    private boolean _targetContentUpdated;

    /**
     * Stays null until setTransformedSegment is called.
     */
    private Map<String, Object> _transformedSegment;

    /**
     * The docId cannot change after construction because its setter is private.
     */
    public WuiSegmentData(final int docId) {
        setDocId(docId);
    }

    /**
     * @return the docId
     */
    public int getDocId() {
        return _docId;
    }

    /**
     * @return the transformedSegment
     */
    public Map<String, Object> getTransformedSegment() {
        return _transformedSegment;
    }

    /**
     * @return the segmentStatusUpdated
     */
    public boolean isSegmentStatusUpdated() {
        return _segmentStatusUpdated;
    }

    /**
     * @return the sourceContentUpdated
     */
    public boolean isSourceContentUpdated() {
        return _sourceContentUpdated;
    }

    /**
     * @return the targetContentUpdated
     */
    public boolean isTargetContentUpdated() {
        return _targetContentUpdated;
    }

    /**
     * @param segmentStatusUpdated
     *            the segmentStatusUpdated to set
     */
    public void setSegmentStatusUpdated(final boolean segmentStatusUpdated) {
        _segmentStatusUpdated = segmentStatusUpdated;
    }

    /**
     * @param sourceContentUpdated
     *            the sourceContentUpdated to set
     */
    public void setSourceContentUpdated(final boolean sourceContentUpdated) {
        _sourceContentUpdated = sourceContentUpdated;
    }

    /**
     * @param targetContentUpdated
     *            the targetContentUpdated to set
     */
    public void setTargetContentUpdated(final boolean targetContentUpdated) {
        _targetContentUpdated = targetContentUpdated;
    }

    /**
     * @param transformedSegment
     *            the transformedSegment to set
     */
    public void setTransformedSegment(final Map<String, Object> transformedSegment) {
        _transformedSegment = transformedSegment;
    }

    /**
     * @param docId
     *            the docId to set
     */
    private void setDocId(final int docId) {
        _docId = docId;
    }

}
