// Stand-in for the maker's foundation library (XLIFF model): the comment of a review.
package org.brarimex.foundation3.xliff.model;

public class XliffReviewNote {

	private final XliffSegmentNoteType _type;

	private final String _note;

	public XliffReviewNote(XliffSegmentNoteType type, String note) {
		_type = type;
		_note = note;
	}

	public String getNote() {
		return _note;
	}

	XliffSegmentNoteType getType() {
		return _type;
	}
}
