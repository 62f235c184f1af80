// Stand-in for the maker's foundation library (XLIFF): the unsaved changes of a document (its temporary
// data) could not be written or read back.
package org.brarimex.foundation3.xliff;

import org.brarimex.foundation3.xliff.model.XliffDocument;

public class TemporaryDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public enum CauseTypeEnum {
		/** The temporary data end too early (they are corrupted). */
		EOF,
		FILE_NOT_FOUND,
		IO
	}

	private final CauseTypeEnum _causeType;

	private final transient XliffDocument _xliffDocumentInError;

	private final String _corruptedFilePath;

	public TemporaryDataException(CauseTypeEnum causeType, XliffDocument xliffDocumentInError, String corruptedFilePath,
			Throwable cause) {
		super(cause == null ? String.valueOf(causeType) : cause.getMessage(), cause);
		_causeType = causeType;
		_xliffDocumentInError = xliffDocumentInError;
		_corruptedFilePath = corruptedFilePath;
	}

	public CauseTypeEnum getCauseType() {
		return _causeType;
	}

	public boolean corruptedFilePathExists() {
		return _corruptedFilePath != null;
	}

	/** Where the corrupted temporary data were put aside. */
	public String getCorruptedFilePath() {
		return _corruptedFilePath;
	}

	public boolean xliffDocumentInErrorExists() {
		return _xliffDocumentInError != null;
	}

	public XliffDocument getXliffDocumentInError() {
		return _xliffDocumentInError;
	}
}
