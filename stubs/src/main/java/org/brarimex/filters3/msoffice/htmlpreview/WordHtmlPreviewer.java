// Stand-in for the maker's MS Office filter library (filters3): the live preview of a Word
// document, an HTML page of its translated text (PreviewHtml).
package org.brarimex.filters3.msoffice.htmlpreview;

import java.io.File;
import java.io.IOException;

import org.brarimex.filters3.msoffice.common.PreviewHtml;
import org.brarimex.filters3.msoffice.word.SegmentInfo;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class WordHtmlPreviewer {

	private final XliffDocument _document;

	private WordHtmlPreviewOptions _options = new WordHtmlPreviewOptions();

	private final File _sourceFile;

	private final SegmentUrlProviderCallback _urlProvider;

	public WordHtmlPreviewer(File sourceFile, XliffDocument document, SegmentUrlProviderCallback urlProvider) {
		_sourceFile = sourceFile;
		_document = document;
		_urlProvider = urlProvider;
	}

	public void createHtmlPreview(File htmlFile) throws IOException {
		String body = PreviewHtml.body(_document, _options.isExportHiddenSegmentsUrls(),
				(ordinal, linked) -> _urlProvider.provideUrl(new SegmentInfo(ordinal, linked)));
		PreviewHtml.write(htmlFile, _sourceFile.getName(), body);
	}

	public void setWordHtmlPreviewOptions(WordHtmlPreviewOptions options) {
		_options = options;
	}
}
