package org.brarimex.editor.xliff.findreplace.impl;

/**
 * Start and end offsets of a match; the constructor takes start first, then end.
 */
public class MatchPosition {

    // end offset of matching context
    private int _end;

    // start offset of matching context
    private int _start;

    public MatchPosition() {
        // nothing to do
    }

    public MatchPosition(final int start, final int end) {
        _start = start;
        _end = end;
    }

    public int getEnd() {
        return _end;
    }

    public int getStart() {
        return _start;
    }

    public void setEnd(final int end) {
        _end = end;
    }

    public void setStart(final int start) {
        _start = start;
    }
}
