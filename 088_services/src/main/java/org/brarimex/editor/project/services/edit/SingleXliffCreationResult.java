/*
 * Immutable outcome of creating XLIFF for one source file, holding the file path and an optional
 * error message. The error flag is derived from whether a message was given.
 */
package org.brarimex.editor.project.services.edit;

import org.brarimex.editor.commons.string.FileNameString;

public class SingleXliffCreationResult {

	private final String _errorMessage;

	private final boolean _errorOccurred;

	private final FileNameString _sourceFilePath;

	public SingleXliffCreationResult(final FileNameString sourceFilePath) {
		this(sourceFilePath, null, false);
	}

	public SingleXliffCreationResult(final FileNameString sourceFilePath,
			final String errorMessage) {
		// The flag follows the message: ("a.txt", "failed") sets it true, while ("a.txt", null)
		// gives the same result as the one-argument constructor.
		this(sourceFilePath, errorMessage, errorMessage != null);
	}

	private SingleXliffCreationResult(final FileNameString sourceFilePath,
			final String errorMessage, final boolean errorOccurred) {
		_errorMessage = errorMessage;
		_sourceFilePath = sourceFilePath;
		_errorOccurred = errorOccurred;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public FileNameString getSourceFilePath() {
		return _sourceFilePath;
	}

	public boolean isErrorOccurred() {
		return _errorOccurred;
	}
}
