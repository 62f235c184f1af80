/*
 * Immutable outcome of bilingualExport: an overall result type plus a list of FileMessageResult
 * entries, each holding one file's error messages.
 */
package org.brarimex.editor.bilingualexport.services;

import java.util.List;

public final class BilingualExportResult {

	private final BilingualExportImportResultType _resultType;
	/**
	 * Stored as passed, so the list contents can still change even though the field is final.
	 */
	private final List<FileMessageResult> _txlfsMessageResult;

	public BilingualExportResult(BilingualExportImportResultType resultType,
			List<FileMessageResult> txlfsMessageResult) {
		_resultType = resultType;
		_txlfsMessageResult = txlfsMessageResult;
	}

	public BilingualExportImportResultType getBilingualOperationResultType() {
		return _resultType;
	}

	public List<FileMessageResult> getTxlfsMessageResult() {
		return _txlfsMessageResult;
	}
}
