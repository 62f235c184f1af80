/*
 * Carries the ids of grid entries to remove. The controller rejects both a null list and an empty
 * one before it passes the ids to the grid.
 */
package org.brarimex.editor.quicktools.files.segmentchanges;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Provides file id's to remove from segmentchanges card's grid.
 */
public class QtSegmentChangesRemoveFilesParameter extends AbstractWuiControllerParameter {

	private List<String> _fileIds;

	public List<String> getFileIds() {
		return _fileIds;
	}

	public void setFileIds(final List<String> fileIds) {
		_fileIds = fileIds;
	}

}
