// Stand-in for the maker's MS Office filter library (filters3): the bilingual table of the
// segments, one table per document, written as HTML in a .doc file (which Word opens). Tags are
// left out, or shown as numbered placeholders {1}, {2} ...; formatting (WYSIWYG) is not rendered,
// so it shows as the text alone.
package org.brarimex.filters3.msoffice.preview;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.brarimex.filters3.msoffice.common.PreviewHtml;
import org.brarimex.filters3.msoffice.common.SegmentProvider;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class WordDocumentPreviewer {

	private WordDocumentPreviewerConfiguration _configuration = new WordDocumentPreviewerConfiguration();

	public void export(SegmentProvider segments, File file) {
		StringBuilder body = new StringBuilder();
		int position = 0;
		for (int document = 0; document < segments.getDocumentsCount(); document++) {
			body.append("<h2>").append(PreviewHtml.escape(segments.getDocumentName(document))).append("</h2>\n");
			body.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">\n<tr>");
			if (_configuration.isAddSegmentIdColumn()) {
				body.append("<th>ID</th>");
			}
			if (!_configuration.isTargetColumnOnly()) {
				body.append("<th>").append(PreviewHtml.escape(segments.getSourceLocale().getDisplayName()))
						.append("</th>");
			}
			body.append("<th>").append(PreviewHtml.escape(segments.getTargetLocale().getDisplayName()))
					.append("</th>");
			if (_configuration.isAddScoreColumn()) {
				body.append("<th>%</th>");
			}
			body.append("</tr>\n");
			for (int end = position + segments.getSegmentsCount(document); position < end; position++) {
				XliffSegment segment = segments.getSegment(position);
				body.append("<tr>");
				if (_configuration.isAddSegmentIdColumn()) {
					cell(body, PreviewHtml.escape(segments.getSegmentId(position)));
				}
				if (!_configuration.isTargetColumnOnly()) {
					cell(body, text(segment.getSource()));
				}
				cell(body, text(segment.getTarget()));
				if (_configuration.isAddScoreColumn()) {
					cell(body, segment.getTarget() == null ? ""
							: String.valueOf(segment.getTarget().getScore().getValue()));
				}
				body.append("</tr>\n");
			}
			body.append("</table>\n");
		}
		try {
			PreviewHtml.write(file, file.getName(), body.toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setConfiguration(WordDocumentPreviewerConfiguration configuration) {
		_configuration = configuration;
	}

	private static void cell(StringBuilder body, String html) {
		body.append("<td>").append(html).append("</td>");
	}

	private String text(AbstractXliffContent content) {
		if (content == null) {
			return "";
		}
		if (_configuration.getFormatting() != WordDocumentPreviewerFormatting.PLACEHOLDER) {
			return PreviewHtml.escape(content.getTextWithWhite());
		}
		StringBuilder text = new StringBuilder();
		int tag = 0;
		for (TextHolder holder : content.getTextHolderIterator()) {
			if (holder instanceof TypedPlaceable) {
				text.append('{').append(++tag).append('}');
			} else if (holder.getText() != null) {
				text.append(holder.getText());
			}
		}
		return PreviewHtml.escape(text.toString());
	}
}
