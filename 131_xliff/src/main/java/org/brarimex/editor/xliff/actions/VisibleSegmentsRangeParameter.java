/*
 * Carries a start and an end value as boxed Integers, so either may be null. The setters store
 * whatever they are given, with no check that start is not past end.
 */
package org.brarimex.editor.xliff.actions;

public class VisibleSegmentsRangeParameter {

    private Integer _visibleRangeEnd;

    private Integer _visibleRangeStart;

    public Integer getVisibleRangeEnd() {
        return _visibleRangeEnd;
    }

    public Integer getVisibleRangeStart() {
        return _visibleRangeStart;
    }

    public void setVisibleRangeEnd(Integer visibleRangeEnd) {
        _visibleRangeEnd = visibleRangeEnd;
    }

    public void setVisibleRangeStart(Integer visibleRangeStart) {
        _visibleRangeStart = visibleRangeStart;
    }
}
