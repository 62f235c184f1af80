/*
 * Immutable summary for one document: its name, total segment count and number of changed target
 * segments. Values are set once, through private setters called from the constructor, and are then
 * only read. No check ties the changed count to the total.
 */
package org.brarimex.editor.xliff.services;

public class DocumentSegmentChangesResult {
    private int _changedTargetSegmentsCount;
    private String _documentName;
    private int _totalSegmentCount;

    public DocumentSegmentChangesResult(String documentName,
	    int totalSegmentCount,
	    int changedTargetSegmentsCount) {
	setDocumentName(documentName);
	setTotalSegmentCount(totalSegmentCount);
	setChangedTargetSegmentsCount(changedTargetSegmentsCount);
    }

    public int getChangedTargetSegmentsCount() {
	return _changedTargetSegmentsCount;
    }

    public String getDocumentName() {
	return _documentName;
    }

    public int getTotalSegmentCount() {
	return _totalSegmentCount;
    }

    private void setChangedTargetSegmentsCount(
	    int changedTargetSegmentsCount) {
	_changedTargetSegmentsCount = changedTargetSegmentsCount;
    }

    private void setDocumentName(String documentName) {
	_documentName = documentName;
    }

    private void setTotalSegmentCount(int totalSegmentCount) {
	_totalSegmentCount = totalSegmentCount;
    }
}
