/*
 * Turns a temporary data exception into one localized message by filling a bundle pattern with
 * three parts: the cause text, the XLIFF file name and the corrupted file path. The name part and
 * the path part fall back to empty strings when the exception lacks them, so the pattern always
 * receives three arguments.
 */
package org.brarimex.editor.xliff.desktop;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.XliffTemporaryDataExceptionHandler;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class DesktopXliffTemporaryDataExceptionHandler implements XliffTemporaryDataExceptionHandler {

	@Override
	public String prepareMessageToShow(final TemporaryDataException e) {

		String xliffNameMessage = prepareXliffNameMessage(e);

		String corruptedFilePathMessage = prepareCorruptedFilePathMessage(e);

		String errorCauseMessage = prepareCauseMessage(e);

		// The pattern receives the parts in the order cause, name, path.
		return String.format(Messages.getString("DesktopXliffTemporaryDataExceptionHandler.4"), errorCauseMessage, //$NON-NLS-1$
				xliffNameMessage, corruptedFilePathMessage);
	}

	private String prepareCauseMessage(final TemporaryDataException e) {
		TemporaryDataException.CauseTypeEnum causeType = e.getCauseType();

		String errorMessage;

		// End of file and file not found get fixed bundle texts; other causes use the message of
		// the wrapped cause.
		switch (causeType) {
			case EOF:
				errorMessage = Messages.getString("DesktopXliffTemporaryDataExceptionHandler.0"); //$NON-NLS-1$
				break;
			case FILE_NOT_FOUND:
				errorMessage = Messages.getString("DesktopXliffTemporaryDataExceptionHandler.1"); //$NON-NLS-1$
				break;
			case IO:
				errorMessage = e.getCause().getMessage();
				// For IO causes whose cause message is null or empty, the exception's own message
				// is used instead.
				if (StringUtils.isEmpty(errorMessage)) {
					errorMessage = e.getMessage();
				}
				break;
			default:
				errorMessage = e.getCause().getMessage();
				break;
		}
		return errorMessage;
	}

	private String prepareCorruptedFilePathMessage(final TemporaryDataException tde) {
		String corruptedFilePathMessage = ""; //$NON-NLS-1$
		// A path part is built only when the exception reports a path and that path is non-empty.
		if (tde.corruptedFilePathExists()) {
			String corruptedFilePath = tde.getCorruptedFilePath();
			if (StringUtils.isNotEmpty(corruptedFilePath)) {
				corruptedFilePathMessage = String.format(Messages.getString("DesktopXliffTemporaryDataExceptionHandler.3"), //$NON-NLS-1$
						corruptedFilePath);
			}
		}
		return corruptedFilePathMessage;
	}

	private String prepareXliffNameMessage(final TemporaryDataException tde) {
		String xliffNameMessage = ""; //$NON-NLS-1$
		if (tde.xliffDocumentInErrorExists()) {
			XliffDocument xliffDocumentInError = tde.getXliffDocumentInError();
			if (xliffDocumentInError != null) {
				String sourceXliffAbsolutePath = xliffDocumentInError.getSourceXliffAbsolutePath();
				if (StringUtils.isNotEmpty(sourceXliffAbsolutePath)) {
					// Only the last path segment is shown; for example, /work/project/a.xlf gives
					// a.xlf.
					String xliffName = FilenameUtils.getName(sourceXliffAbsolutePath);
					xliffNameMessage = String.format(Messages.getString("DesktopXliffTemporaryDataExceptionHandler.2"), //$NON-NLS-1$
							xliffName);
				}
			}
		}
		return xliffNameMessage;
	}
}
