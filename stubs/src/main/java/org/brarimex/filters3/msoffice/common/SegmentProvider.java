// Stand-in for the maker's MS Office filter library (filters3): the segments a Word export (the
// bilingual table, the notes) is written from, by position over all documents.
package org.brarimex.filters3.msoffice.common;

import java.util.Collections;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public interface SegmentProvider {

	/** The editor's segments, where the provider picks them from an index; else none. */
	default List<?> getBilingmentSegments() {
		return Collections.emptyList();
	}

	String getDocumentName(int documentIndex);

	int getDocumentsCount();

	/** The index the segments are picked from; null for none. */
	default Object getIndexResult() {
		return null;
	}

	XliffSegment getSegment(int segmentPosition);

	int getSegmentCount();

	String getSegmentId(int segmentPosition);

	/** The number of segments of one document; the documents follow one another. */
	int getSegmentsCount(int documentIndex);

	/** The number of segments with at least one note. */
	default int getSegmentWithNotesCount() {
		int count = 0;
		for (int i = 0; i < getSegmentCount(); i++) {
			if (getSegment(i).getSegmentNoteCount() > 0) {
				count++;
			}
		}
		return count;
	}

	Locale getSourceLocale();

	Locale getTargetLocale();
}
