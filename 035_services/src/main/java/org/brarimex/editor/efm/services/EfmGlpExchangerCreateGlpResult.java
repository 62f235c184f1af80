/*
 * Holds the outcome of creating a GLP: the export result, plus an error flag fixed once at
 * construction.
 */
package org.brarimex.editor.efm.services;

import org.brarimex.editor.project.exportimport.services.ExportProjectResult;

public class EfmGlpExchangerCreateGlpResult {

	private final boolean _errorOccurred;

	private final ExportProjectResult _exportResult;

	public EfmGlpExchangerCreateGlpResult(ExportProjectResult exportResult) {
		// The error flag comes only from a missing export: a null result gives true, and any
		// non-null result gives false.
		this(exportResult, exportResult == null);
	}

	/**
	 * Being private, this constructor lets the error flag be set only by the null check above, so
	 * callers cannot pass a mismatched pair.
	 */
	private EfmGlpExchangerCreateGlpResult(ExportProjectResult exportResult, boolean errorOccurred) {
		_exportResult = exportResult;
		_errorOccurred = errorOccurred;
	}

	public ExportProjectResult getExportResult() {
		return _exportResult;
	}

	public boolean isErrorOccurred() {
		return _errorOccurred;
	}
}
