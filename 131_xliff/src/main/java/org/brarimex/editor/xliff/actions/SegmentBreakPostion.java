/*
 * Mutable holder for a position inside one part (source or target) of the segment with a given id;
 * the class is marked deprecated.
 */
package org.brarimex.editor.xliff.actions;

/**
 * Class holds information about segment break and position in it
 *
 */
@Deprecated
public class SegmentBreakPostion {

    /**
     * The position defaults to 0, and the no-argument constructor leaves the id and the part null.
     */
    private int _positionInSegment = 0;
    private String _segmentId;
    private SegmentPart _segmentPart;

    public SegmentBreakPostion() {
        super();
    }

    /**
     * Values go through the setters, which store them without validation, so a negative position
     * is accepted.
     */
    public SegmentBreakPostion(String segmentId, SegmentPart segmentPart, int positionInSegment) {
        super();
        setSegmentId(segmentId);
        setSegmentPart(segmentPart);
        setPositionInSegment(positionInSegment);
    }

    public int getPositionInSegment() {
        return _positionInSegment;
    }

    public String getSegmentId() {
        return _segmentId;
    }

    public SegmentPart getSegmentPart() {
        return _segmentPart;
    }

    public void setPositionInSegment(int positionInSegment) {
        _positionInSegment = positionInSegment;
    }

    public void setSegmentId(String segmentId) {
        _segmentId = segmentId;
    }

    public void setSegmentPart(SegmentPart segmentPart) {
        _segmentPart = segmentPart;
    }

}
