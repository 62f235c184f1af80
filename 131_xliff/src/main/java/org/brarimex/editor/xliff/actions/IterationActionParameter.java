/*
 * Holds a document id plus starting, ending and current segment indexes. Because the indexes are
 * boxed, each one reads null until it is set, and nothing here checks their order or range.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class IterationActionParameter extends AbstractXliffActionParameter {
    /**
     * Boxed like the other two indexes, so an unset position is null rather than 0.
     */
    private Integer _currentSegmentIndex;

    private String _docId;

    private Integer _endingSegmentIndex;

    private Integer _startingSegmentIndex;

    public Integer getCurrentSegmentIndex() {
        return _currentSegmentIndex;
    }

    public String getDocId() {
        return _docId;
    }

    public Integer getEndingSegmentIndex() {
        return _endingSegmentIndex;
    }

    public Integer getStartingSegmentIndex() {
        return _startingSegmentIndex;
    }

    public void setCurrentSegmentIndex(Integer currentSegmentIndex) {
        _currentSegmentIndex = currentSegmentIndex;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

    public void setEndingSegmentIndex(Integer endingSegmentIndex) {
        _endingSegmentIndex = endingSegmentIndex;
    }

    public void setStartingSegmentIndex(Integer startingSegmentIndex) {
        _startingSegmentIndex = startingSegmentIndex;
    }
}
