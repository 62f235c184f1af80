// Stand-in for the maker's MS Office filter library (filters3): the live preview of a PowerPoint
// document. The stand-in does not read slides: the translated text of the whole document is one
// slide (number 1), an HTML page (PreviewHtml).
package org.brarimex.filters3.msoffice.powerpoint.htmlpreview;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.brarimex.filters3.msoffice.common.PreviewHtml;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class PowerPointHtmlPreviewer {

	private static final int SLIDE_NUMBER = 1;

	private final XliffDocument _document;

	private PowerPointHtmlPreviewOptions _options = new PowerPointHtmlPreviewOptions();

	private final File _sourceFile;

	private final PowerPointSegmentUrlProviderCallback _urlProvider;

	public PowerPointHtmlPreviewer(File sourceFile, XliffDocument document,
			PowerPointSegmentUrlProviderCallback urlProvider) {
		_sourceFile = sourceFile;
		_document = document;
		_urlProvider = urlProvider;
	}

	/** Asks for each segment's link, then for the slide's path, and writes the slide there. */
	public void createHtmlPreviewOfEachSlide(FilePathProviderCallback pathProvider) {
		String body = PreviewHtml.body(_document, _options.isExportHiddenSegmentsUrls(),
				(ordinal, linked) -> _urlProvider.provideUrl(new SegmentInfo(ordinal, linked, SLIDE_NUMBER)));
		try {
			PreviewHtml.write(new File(pathProvider.provideFilePath(SLIDE_NUMBER)), _sourceFile.getName(), body);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setHtmlPreviewOptions(PowerPointHtmlPreviewOptions options) {
		_options = options;
	}
}
