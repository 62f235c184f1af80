package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.xliff.standalone.SegmentScopeType;

/**
 * A cursor position within a whole document: the ordinal of the segment's index, the scope
 * (source or target) and the offset within it. Find/replace and spell check keep their start,
 * current and restart points as these.
 */
public class DocumentCursorPosition extends IndexCursorPosition {

	/**
	 * Only passes its arguments up, since IndexCursorPosition holds ordinal, scope and offset.
	 */
	public DocumentCursorPosition(int indexOrdinal, SegmentScopeType scope, int position) {
		super(indexOrdinal, scope, position);
	}

	@Override
	public String toString() {
		// Prints ordinal, scope and offset in that order, separated by slashes.
		return "DocumentCursorPosition [" + getIndexOrdinal() + "/" + getScope() + "/" + getPosition() + "]";
	}

}
