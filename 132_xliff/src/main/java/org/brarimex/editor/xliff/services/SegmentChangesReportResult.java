/*
 * Collects the outcome of a segment-changes report: a list of per-document results and a list of
 * throwables, both created empty by the constructor so callers can append without null checks.
 * Document results are added one at a time, while the exception list can be replaced as a whole
 * through its public setter.
 */
package org.brarimex.editor.xliff.services;

import java.util.ArrayList;
import java.util.List;

public class SegmentChangesReportResult {	
	private List<DocumentSegmentChangesResult> _documentResults;
	private List<Throwable> _exceptions;
	
	public SegmentChangesReportResult() {		
		this.setDocumentResults(new ArrayList<DocumentSegmentChangesResult>());
        this.setExceptions(new ArrayList<Throwable>());
	}

	/**
	 * Appends with no checks, so duplicate and null entries are kept as given.
	 */
	public void addDocumentResults(DocumentSegmentChangesResult documentResult) {
		this.getDocumentResults().add(documentResult);
	}

	public List<DocumentSegmentChangesResult> getDocumentResults() {
        return _documentResults;
    }

	public List<Throwable> getExceptions() {
		return _exceptions;
	}

	public void setExceptions(List<Throwable> exceptions) {
		_exceptions = exceptions;
	}

	private void setDocumentResults(List<DocumentSegmentChangesResult> documentResults) {
		_documentResults = documentResults;
	}
	
}
