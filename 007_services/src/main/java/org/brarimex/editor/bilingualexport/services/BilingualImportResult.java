/*
 * Immutable outcome of bilingualImport, shaped like BilingualExportResult but covering review
 * files: an overall result type plus FileMessageResult entries listing each file's error messages.
 */
package org.brarimex.editor.bilingualexport.services;

import java.util.List;

public final class BilingualImportResult {

	private final BilingualExportImportResultType _resultType;
	/**
	 * Stored as passed, so the list itself remains mutable.
	 */
	private final List<FileMessageResult> _reviewFilesMessageResult;

	public BilingualImportResult(BilingualExportImportResultType resultType,
			List<FileMessageResult> reviewFilesMessageResult) {
		_resultType = resultType;
		_reviewFilesMessageResult = reviewFilesMessageResult;
	}

	public BilingualExportImportResultType getBilingualOperationResultType() {
		return _resultType;
	}

	public List<FileMessageResult> getReviewFilesMessageResult() {
		return _reviewFilesMessageResult;
	}
}
