package org.brarimex.editor.wui.elements;

/**
 * Both bounds start at 0, and start is never checked against end.
 */
public class WuiSegmentsRange {

    private int _rangeEnd;

    private int _rangeStart;

    /**
     * @return the rangeEnd
     */
    public int getRangeEnd() {
        return _rangeEnd;
    }

    /**
     * @return the rangeStart
     */
    public int getRangeStart() {
        return _rangeStart;
    }

    /**
     * @param rangeEnd
     *            the rangeEnd to set
     */
    public void setRangeEnd(final int rangeEnd) {
        _rangeEnd = rangeEnd;
    }

    /**
     * @param rangeStart
     *            the rangeStart to set
     */
    public void setRangeStart(final int rangeStart) {
        _rangeStart = rangeStart;
    }

}
