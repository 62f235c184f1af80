/*
 * Holds the request data the Word preview action reads: the document id, whether the request comes
 * from the configure-table dialog, whether its don't-show-again box was ticked, and the user's
 * answer about filtered segments.
 */
package org.brarimex.editor.xliff.actions.file.preview;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class PreviewInWordActionParameter extends AbstractXliffActionParameter {

	private String _docId;
	private boolean _previewInWordTable;
	private boolean _msWordTableDialogActive;
	private boolean _dontShowDialogChecked;
	/**
	 * A null value means the filtered-segments question has not been answered yet; TRUE or FALSE
	 * is set by the dialog callback in the preview action.
	 */
	private Boolean _exportFilteredSegments;

	public String getDocId() {
		return _docId;
	}

	public Boolean getExportFilteredSegments() {
		return _exportFilteredSegments;
	}

	public boolean isDontShowDialogChecked() {
		return _dontShowDialogChecked;
	}

	public boolean isMsWordTableDialogActive() {
		return _msWordTableDialogActive;
	}

	public boolean isPreviewInWordTable() {
		return _previewInWordTable;
	}

	public void setDocId(final String docId) {
		_docId = docId;
	}

	public void setDontShowDialogChecked(final boolean dontShowDialogChecked) {
		_dontShowDialogChecked = dontShowDialogChecked;
	}

	public void setExportFilteredSegments(final Boolean exportFilteredSegments) {
		_exportFilteredSegments = exportFilteredSegments;
	}

	public void setMsWordTableDialogActive(
			final boolean msWordTableDialogActive) {
		_msWordTableDialogActive = msWordTableDialogActive;
	}

	public void setPreviewInWordTable(final boolean previewWordTable) {
		_previewInWordTable = previewWordTable;
	}

}
