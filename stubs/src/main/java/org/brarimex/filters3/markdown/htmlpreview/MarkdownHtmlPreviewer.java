// Stand-in for the maker's Markdown filter library (filters3): the live preview of a Markdown
// document. It writes the translated file (the translated paragraphs, a blank line between them)
// and an HTML page of the translated text (PreviewHtml).
package org.brarimex.filters3.markdown.htmlpreview;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brarimex.filters3.filterservice.TranslatedText;
import org.brarimex.filters3.msoffice.common.PreviewHtml;
import org.brarimex.filters3.msoffice.word.SegmentInfo;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class MarkdownHtmlPreviewer {

	private final XliffDocument _document;

	private boolean _exportHiddenSegmentsUrls;

	private final SegmentUrlProviderCallback _urlProvider;

	public MarkdownHtmlPreviewer(XliffDocument document, SegmentUrlProviderCallback urlProvider) {
		_document = document;
		_urlProvider = urlProvider;
	}

	public void createHtmlPreview(File translatedFile, File htmlFile) throws IOException {
		String markdown = String.join("\n\n", TranslatedText.paragraphs(_document));
		Files.write(translatedFile.toPath(), markdown.getBytes(StandardCharsets.UTF_8));
		String body = PreviewHtml.body(_document, _exportHiddenSegmentsUrls,
				(ordinal, linked) -> _urlProvider.provideUrl(new SegmentInfo(ordinal, linked)));
		PreviewHtml.write(htmlFile, translatedFile.getName(), body);
	}

	/** Whether hidden segments get links too. */
	public void setExportHiddentSegmentsUrls(boolean exportHiddenSegmentsUrls) {
		_exportHiddenSegmentsUrls = exportHiddenSegmentsUrls;
	}
}
