// Stand-in for the maker's file filter library (filters3): a file filter. It turns a source file
// into the XLIFF file the editor opens and writes the translated file back from the edited XLIFF
// document.
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;

public interface FilterService extends ContentDetector<FilterService> {

	/**
	 * Writes the translated file: the source file with each translatable part replaced by the
	 * target text of the document (the source text where there is none).
	 */
	void align(File sourceFile, XliffDocument document, File targetFile, Configuration configuration,
			XliffNotificationListener listener) throws XliffNotificationException, FilterServiceException;

	/** Writes a PDF preview of the translated file; only where supportsPdfPreview. */
	void createPdfPreview(File sourceFile, XliffDocument document, File previewFile, Configuration configuration,
			XliffNotificationListener listener) throws XliffNotificationException, FilterServiceException;

	/**
	 * Writes the XLIFF file of the source file and opens it.
	 */
	XliffDocument createXliffDocument(File sourceFile, File xliffFile, Locale sourceLocale, Locale targetLocale,
			Configuration configuration, Integer paragraphsPerPage, XliffNotificationListener listener)
			throws XliffNotificationException, FilterServiceException;

	/** The languages the file names, or null for a file that names none. */
	FileInfo getFileInfo(File file) throws FilterServiceException;

	/** The settings this filter reads from its configuration, by key. */
	Map<String, ConfigurationValueHolder> getPossibleConfigurations();

	boolean supportsPdfPreview();
}
