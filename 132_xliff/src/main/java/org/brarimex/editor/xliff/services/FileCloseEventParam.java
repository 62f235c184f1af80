/*
 * Wraps one Boolean flag as an event parameter; the private setter means the value is fixed once
 * the constructor runs.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.actions.services.sequence.EventParameter;

public class FileCloseEventParam implements EventParameter {

	private Boolean _filesClosed;

	public FileCloseEventParam(Boolean filesClosed) {
		setFilesClosed(filesClosed);
	}

	/**
	 * Returns null if the constructor was given null.
	 */
	public Boolean getFilesClosed() {
		return _filesClosed;
	}

	private void setFilesClosed(Boolean filesClosed) {
		_filesClosed = filesClosed;
	}
}
