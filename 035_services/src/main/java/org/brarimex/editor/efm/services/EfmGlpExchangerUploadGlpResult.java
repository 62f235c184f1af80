/*
 * Holds the outcome of uploading a GLP: the per-file upload results and an error flag derived from
 * them once at construction.
 */
package org.brarimex.editor.efm.services;

import java.util.List;

import org.brarimex.editor.context.services.GlpExchangerResult;
import org.brarimex.editor.context.services.GlpExchangerSingleFileResult;

public class EfmGlpExchangerUploadGlpResult {

	private final boolean _errorOccurred;

	private final GlpExchangerResult<List<GlpExchangerSingleFileResult>> _uploadResult;

	public EfmGlpExchangerUploadGlpResult(GlpExchangerResult<List<GlpExchangerSingleFileResult>> uploadResult) {
		// The flag is true when the result is null or reports an error itself. A non-null result
		// reporting no error gives false, so a caller checking only this flag cannot tell a null
		// result from a failed one.
		this(uploadResult, uploadResult == null || uploadResult.isErrorOccurred());
	}

	private EfmGlpExchangerUploadGlpResult(GlpExchangerResult<List<GlpExchangerSingleFileResult>> uploadResult,
	        boolean errorOccurred) {
		_uploadResult = uploadResult;
		_errorOccurred = errorOccurred;
	}

	/**
	 * May return null. This happens only when isErrorOccurred is true.
	 */
	public GlpExchangerResult<List<GlpExchangerSingleFileResult>> getUploadResult() {
		return _uploadResult;
	}

	public boolean isErrorOccurred() {
		return _errorOccurred;
	}
}
