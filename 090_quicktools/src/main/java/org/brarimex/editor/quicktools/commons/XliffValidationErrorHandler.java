/*
 * Checks a list of paths for txlf files whose source or target locale cannot be read, and returns
 * one error for each failing file. validateXliffFiles filters the paths and hands each remaining
 * file to checkXliffContent. That method turns the two locale lookups into one of three localized
 * messages, or null when both locales are present.
 */
package org.brarimex.editor.quicktools.commons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.quicktools.files.bilingualexport.Messages;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class XliffValidationErrorHandler {

	public static final String NO_LANGUAGES_FILE_CONTENT_VIEWABLE = Messages
			.getString("XliffValidationErrorHandler.2"); //$NON-NLS-1$

	public static final String NO_SOURCE_LANGUAGE_VIEWABLE = Messages
			.getString("XliffValidationErrorHandler.0"); //$NON-NLS-1$
	public static final String NO_TARGET_LANGUAGE_VIEWABLE = Messages
			.getString("XliffValidationErrorHandler.1"); //$NON-NLS-1$
	private static final Log LOG = LogFactory
			.getLog(XliffValidationErrorHandler.class);

	public List<XliffValidationError> validateXliffFiles(List<String> paths) {
		List<XliffValidationError> xliffErrorList = new ArrayList<>();
		for (String path : paths) {
			File file = new File(path);
			// Missing paths, directories and files without a txlf extension (matched ignoring
			// case) are skipped and produce no error entry.
			if (file.exists() && !file.isDirectory()) {
				String fileName = file.getName();
				if (FileUtils.isMatchingExtensionIgnoreCase(fileName, "txlf")) { //$NON-NLS-1$
					String errorMessage = checkXliffContent(file);
					if (errorMessage != null) {
						XliffValidationError validationError = new XliffValidationError(
								fileName, errorMessage);
						xliffErrorList.add(validationError);
					}
				}
			}
		}

		return xliffErrorList;
	}

	private String checkXliffContent(File file) {
		String error = null;
		XliffDocument document = new XliffDocument(file);

		try {
			Locale sourceLocale = document.getSourceLocale();
			Locale targetLocale = document.getTargetLocale();
			// The source locale is tested first, so a file that lacks both locales reports only
			// the source message.
			if (sourceLocale == null) {
				error = NO_SOURCE_LANGUAGE_VIEWABLE;
			} else if (targetLocale == null) {
				error = NO_TARGET_LANGUAGE_VIEWABLE;
			}
		} catch (RuntimeException e) {
			LOG.error(e, e);
			error = NO_LANGUAGES_FILE_CONTENT_VIEWABLE;
		}

		return error;
	}
}
