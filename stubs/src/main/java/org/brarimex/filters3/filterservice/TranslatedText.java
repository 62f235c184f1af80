// Stand-in for the maker's file filter library (filters3): the translated text of an XLIFF
// document: each segment's target text, its source text where it has no target.
package org.brarimex.filters3.filterservice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public final class TranslatedText {

	private TranslatedText() {
	}

	public static String of(XliffSegment segment) {
		return segment.getTarget() == null || segment.getTarget().isEmpty() ? text(segment.getSource())
				: text(segment.getTarget());
	}

	/**
	 * The translated text of each paragraph (trans-unit): its segments' texts with the white space
	 * between them.
	 */
	public static List<String> paragraphs(XliffDocument document) {
		List<String> paragraphs = new ArrayList<>();
		for (Iterator<XliffParagraph> it = document.getParagraphIterator(); it.hasNext();) {
			StringBuilder text = new StringBuilder();
			for (XliffSegment segment : it.next().getSegmentsIterator()) {
				text.append(text(segment.getBeforeWhitespace())).append(of(segment))
						.append(text(segment.getAfterWhitespace()));
			}
			paragraphs.add(text.toString());
		}
		return paragraphs;
	}

	/** All segments of the document in their order, the hidden ones too. */
	public static List<XliffSegment> segments(XliffDocument document) {
		List<XliffSegment> segments = new ArrayList<>();
		for (Iterator<XliffParagraph> it = document.getParagraphIterator(); it.hasNext();) {
			for (XliffSegment segment : it.next().getSegmentsIterator()) {
				segments.add(segment);
			}
		}
		return segments;
	}

	private static String text(AbstractXliffContent content) {
		return content == null ? "" : content.getTextWithWhite();
	}
}
