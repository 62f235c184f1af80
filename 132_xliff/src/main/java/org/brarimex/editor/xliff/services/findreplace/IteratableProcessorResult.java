/*
 * Outcome of one step of an iterating processor: flags for end of document, end of search,
 * operation completed and segment modified, plus the position to resume from. FindReplaceResult
 * extends it with match details.
 */
package org.brarimex.editor.xliff.services.findreplace;

public class IteratableProcessorResult {

	private boolean _endOfDoc;

	private boolean _endOfSearch;

	/**
	 * Stays null until a step sets it. Callers have no resume point before that.
	 */
	private IndexCursorPosition _nextSearchPosition;

	private boolean _operationCompleted;

	private boolean _segmentModified;

	/**
	 * Each boolean below starts false, and the resume position starts null. A freshly built result
	 * therefore reports nothing done and nowhere to continue.
	 */
	public IndexCursorPosition getNextSearchPosition() {
		return _nextSearchPosition;
	}

	public boolean isEndOfDoc() {
		return _endOfDoc;
	}

	public boolean isEndOfSearch() {
		return _endOfSearch;
	}

	public boolean isOperationCompleted() {
		return _operationCompleted;
	}

	public boolean isSegmentModified() {
		return _segmentModified;
	}

	public void setEndOfDoc(boolean endOfDoc) {
		_endOfDoc = endOfDoc;
	}

	public void setEndOfSearch(boolean endOfSearch) {
		_endOfSearch = endOfSearch;
	}

	public void setNextSearchPosition(IndexCursorPosition nextSearchPosition) {
		_nextSearchPosition = nextSearchPosition;
	}

	public void setOperationCompleted(boolean operationCompleted) {
		_operationCompleted = operationCompleted;
	}

	public void setSegmentModified(boolean segmentModified) {
		_segmentModified = segmentModified;
	}

}
