// Stand-in for the maker's MS Office filter library (filters3): the live preview of an Excel
// workbook. The stand-in does not read sheets: the translated text of the whole document is one
// sheet (index 0, named after the file), an HTML page (PreviewHtml).
package org.brarimex.filters3.msoffice.excel.htmlpreview;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.brarimex.filters3.msoffice.common.PreviewHtml;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class ExcelHtmlPreviewer {

	private static final int SHEET_INDEX = 0;

	private final XliffDocument _document;

	private ExcelHtmlPreviewOptions _options = new ExcelHtmlPreviewOptions();

	private final File _sourceFile;

	private final ExcelSegmentUrlProviderCallback _urlProvider;

	public ExcelHtmlPreviewer(File sourceFile, XliffDocument document, ExcelSegmentUrlProviderCallback urlProvider) {
		_sourceFile = sourceFile;
		_document = document;
		_urlProvider = urlProvider;
	}

	/** Asks for each segment's link, then for the sheet's path, and writes the sheet there. */
	public void createHtmlPreviewOfEachSheet(FilePathProviderCallback pathProvider) {
		String body = PreviewHtml.body(_document, _options.isExportHiddenSegmentsUrls(), (ordinal,
				linked) -> _urlProvider.provideUrl(new SegmentsInfo(ordinal, linked, SHEET_INDEX, false)));
		String sheetName = _sourceFile.getName();
		try {
			PreviewHtml.write(new File(pathProvider.provideFilePath(SHEET_INDEX, sheetName)), sheetName, body);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public ExcelHtmlPreviewOptions getHtmlPreviewOptions() {
		return _options;
	}

	public void setHtmlPreviewOptions(ExcelHtmlPreviewOptions options) {
		_options = options;
	}
}
