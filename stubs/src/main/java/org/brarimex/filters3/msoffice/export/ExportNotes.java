// Stand-in for the maker's MS Office filter library (filters3): the notes of the segments, one
// table per document (segment, source, target, notes), written as HTML in a .doc file (which Word
// opens).
package org.brarimex.filters3.msoffice.export;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.brarimex.filters3.msoffice.common.PreviewHtml;
import org.brarimex.filters3.msoffice.common.SegmentProvider;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;

public class ExportNotes {

	public void export(SegmentProvider segments, File file) {
		StringBuilder body = new StringBuilder();
		body.append("<p>").append(segments.getSegmentWithNotesCount()).append(" of ")
				.append(segments.getSegmentCount()).append(" segments have notes.</p>\n");
		int position = 0;
		for (int document = 0; document < segments.getDocumentsCount(); document++) {
			body.append("<h2>").append(PreviewHtml.escape(segments.getDocumentName(document))).append("</h2>\n");
			body.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">\n<tr><th>ID</th><th>")
					.append(PreviewHtml.escape(segments.getSourceLocale().getDisplayName())).append("</th><th>")
					.append(PreviewHtml.escape(segments.getTargetLocale().getDisplayName()))
					.append("</th><th>Notes</th></tr>\n");
			for (int end = position + segments.getSegmentsCount(document); position < end; position++) {
				XliffSegment segment = segments.getSegment(position);
				if (segment.getSegmentNoteCount() == 0) {
					continue;
				}
				body.append("<tr><td>").append(PreviewHtml.escape(segments.getSegmentId(position)))
						.append("</td><td>").append(PreviewHtml.escape(segment.getSource().getTextWithWhite()))
						.append("</td><td>").append(segment.getTarget() == null ? ""
								: PreviewHtml.escape(segment.getTarget().getTextWithWhite()))
						.append("</td><td>");
				for (XliffSegmentNote note : segment.getSegmentNotes()) {
					body.append("<p>").append(note.getFrom() == null ? "" : PreviewHtml.escape(note.getFrom()) + ": ")
							.append(PreviewHtml.escape(note.getNote())).append("</p>");
				}
				body.append("</td></tr>\n");
			}
			body.append("</table>\n");
		}
		try {
			PreviewHtml.write(file, file.getName(), body.toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
