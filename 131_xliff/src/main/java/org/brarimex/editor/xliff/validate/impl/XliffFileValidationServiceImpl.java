/*
 * Checks XLIFF files in two ways. A quick pass over many paths flags missing paths and non-files,
 * and flags .txlf files that lack a source or target locale. A full validation of one file turns
 * the validator's error element into ValidationError objects holding file, row, column and reason.
 * Error texts are looked up from the message bundle once, when the class loads.
 */
package org.brarimex.editor.xliff.validate.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.DefaultAttribute;
import org.dom4j.tree.DefaultText;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.validation.ValidationError;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.TransStudioXliffValidator;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffFileValidationServiceImpl implements XliffFileValidationService {

	private static final String FILE_DOESN_T_CONTAIN_SOURCE_LANGUAGE = Messages
			.getString("XliffFileValidationServiceImpl.1");
	private static final String FILE_DOESN_T_CONTAIN_TARGET_LANGUAGE = Messages
			.getString("XliffFileValidationServiceImpl.2");
	private static final String FILE_DOESN_T_EXIST = Messages.getString("XliffFileValidationServiceImpl.3");
	private static final String FILE_IS_CORRUPTED_OR_NOT_A_FILE = Messages
			.getString("XliffFileValidationServiceImpl.4");
	private static final Logger LOG = LoggerFactory.getLogger(XliffFileValidationServiceImpl.class);

	protected static final String CAN_T_FIND_SOURCE_NOR_TARGET_LANGUAGE_IN_FILE_CONTENT = Messages
			.getString("XliffFileValidationServiceImpl.0");

	/**
	 * Each path yields at most one error, and regular files with other extensions are skipped
	 * silently. Errors for regular files carry only the file name, while errors for the other
	 * cases carry the path as given.
	 */
	public List<XliffValidationError> checkXliffFiles(Collection<String> paths) {
		List<XliffValidationError> xliffErrorList = new ArrayList<XliffValidationError>();
		for (String path : paths) {
			File file = new File(path);
			if (file.isFile()) {
				String fileName = file.getName();
				if (FileUtils.isMatchingExtensionIgnoreCase(fileName, "txlf")) {
					String errorMessage = checkXliffContent(file);
					if (errorMessage != null) {
						XliffValidationError validationError = new XliffValidationError(fileName, errorMessage);
						xliffErrorList.add(validationError);
					}
				}
			} else if (!file.exists()) {
				XliffValidationError validationError = new XliffValidationError(path, FILE_DOESN_T_EXIST);
				xliffErrorList.add(validationError);
			} else {
				// A path that exists but is not a regular file, such as a directory, is reported
				// as corrupted or not a file.
				XliffValidationError validationError = new XliffValidationError(path, FILE_IS_CORRUPTED_OR_NOT_A_FILE);
				xliffErrorList.add(validationError);
			}
		}
		return xliffErrorList;
	}

	@Override
	public List<ValidationError> validateXliff(final String xliffFilePath) {
		TransStudioXliffValidator xliffValidator = new TransStudioXliffValidator();
		Element errors = xliffValidator.validate(xliffFilePath);
		List<ValidationError> validationErrorList = new ArrayList<ValidationError>();
		// Each child of the errors element is read by position: attribute 0 is the column,
		// attribute 1 the row, attribute 2 the file, and the first content node is the reason
		// text.
		if (errors.hasContent()) {
			List<Element> errorsContent = errors.content();
			for (Element e : errorsContent) {
				List<DefaultAttribute> attributes = e.attributes();
				String columnString = null;
				String rowString = null;
				String file = null;
				String reason = null;
				if (attributes != null) {
					// Missing attributes leave their fields null, so an error with a single
					// attribute has a column but no row or file.
					if (!attributes.isEmpty())
						columnString = (attributes.get(0)).getValue();
					if (attributes.size() > 1)
						rowString = (attributes.get(1)).getValue();
					if (attributes.size() > 2)
						file = (attributes.get(2)).getValue();
					if (e.hasContent())
						if (!e.content().isEmpty()) {
							reason = ((DefaultText) e.content().get(0)).getText();
						}
				}

				Integer row = null;
				Integer column = null;

				// An empty or absent row or column stays null, while a non-numeric value throws
				// NumberFormatException out of this method.
				if (StringUtils.isNotEmpty(rowString)) {
					row = Integer.valueOf(rowString);
				}

				if (StringUtils.isNotEmpty(columnString)) {
					column = Integer.valueOf(columnString);
				}

				validationErrorList.add(new ValidationError(file, row, column, reason));
			}
		}
		return validationErrorList;
	}

	private String checkXliffContent(File file) {
		String error = null;
		// A runtime exception from the locale lookups is logged and reported as a generic language
		// error rather than thrown. The source is checked first, so a file lacking both locales
		// reports only the missing source.
		XliffDocument document = new XliffDocument(file);
		try {
			Locale sourceLocale = document.getSourceLocale();
			Locale targetLocale = document.getTargetLocale();
			if (sourceLocale == null) {
				error = FILE_DOESN_T_CONTAIN_SOURCE_LANGUAGE;
			} else if (targetLocale == null) {
				error = FILE_DOESN_T_CONTAIN_TARGET_LANGUAGE;
			}
		} catch (RuntimeException e) {
			LOG.error(e.getMessage(), e);
			error = CAN_T_FIND_SOURCE_NOR_TARGET_LANGUAGE_IN_FILE_CONTENT;
		}
		return error;
	}
}
