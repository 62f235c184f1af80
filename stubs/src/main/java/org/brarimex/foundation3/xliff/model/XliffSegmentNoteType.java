// Stand-in for the maker's foundation library (XLIFF model): the kind of a segment note.
package org.brarimex.foundation3.xliff.model;

public enum XliffSegmentNoteType {
	TRANSLATION, REVIEW, QUESTION, IMPORTANT
}
