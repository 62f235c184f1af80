// Stand-in for the maker's JSON filter library (filters3): the live preview of a JSON document. It
// writes the translated file (a JSON array of the translated paragraphs) and an HTML page of the
// translated text (PreviewHtml).
package org.brarimex.filters3.json.htmlpreview;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.Gson;

import org.brarimex.filters3.filterservice.TranslatedText;
import org.brarimex.filters3.msoffice.common.PreviewHtml;
import org.brarimex.filters3.msoffice.word.SegmentInfo;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class JSONHtmlPreviewer {

	private final XliffDocument _document;

	private boolean _exportHiddenSegmentsUrls;

	private final SegmentUrlProviderCallback _urlProvider;

	public JSONHtmlPreviewer(XliffDocument document, SegmentUrlProviderCallback urlProvider) {
		_document = document;
		_urlProvider = urlProvider;
	}

	public void createHtmlPreview(File translatedFile, File htmlFile) throws IOException {
		String json = new Gson().toJson(TranslatedText.paragraphs(_document));
		Files.write(translatedFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
		String body = PreviewHtml.body(_document, _exportHiddenSegmentsUrls,
				(ordinal, linked) -> _urlProvider.provideUrl(new SegmentInfo(ordinal, linked)));
		PreviewHtml.write(htmlFile, translatedFile.getName(), body);
	}

	/** Whether hidden segments get links too. */
	public void setExportHiddentSegmentsUrls(boolean exportHiddenSegmentsUrls) {
		_exportHiddenSegmentsUrls = exportHiddenSegmentsUrls;
	}
}
