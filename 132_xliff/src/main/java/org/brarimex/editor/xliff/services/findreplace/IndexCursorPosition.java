/*
 * A cursor position that adds an index ordinal to the scope and offset of SegmentCursorPosition.
 * The ordinal takes part in equals and hashCode, so positions that differ only in ordinal are
 * different keys.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public class IndexCursorPosition extends SegmentCursorPosition {

	/**
	 * Gives ordinal 0, SOURCE scope and offset 0.
	 */
	public static IndexCursorPosition startOfIndex() {
		return startOfIndex(SegmentScopeType.SOURCE);
	}

	public static IndexCursorPosition startOfIndex(SegmentScopeType scope) {
		return new IndexCursorPosition(0, scope, 0);
	}

	private int _indexOrdinal;

	public IndexCursorPosition(int indexOrdinal, SegmentScopeType scope, int position) {
		super(scope, position);
		setIndexOrdinal(indexOrdinal);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The scope and offset comparison comes first, in the superclass. The exact class check
		// then stops this type from equalling a plain SegmentCursorPosition or a subclass.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IndexCursorPosition other = (IndexCursorPosition) obj;
		if (_indexOrdinal != other._indexOrdinal) {
			return false;
		}
		return true;
	}

	public int getIndexOrdinal() {
		return _indexOrdinal;
	}

	/**
	 * Returns this same object viewed as its superclass, not a copy. Changes made through either
	 * reference affect both.
	 */
	public SegmentCursorPosition getSegmentCursorPosition() {
		return this;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// For example, a superclass hash of 10 and ordinal 2 give 31 * 10 + 2 = 312. This matches
		// equals, which also compares the ordinal.
		result = (prime * result) + _indexOrdinal;
		return result;
	}

	private void setIndexOrdinal(int indexOrdinal) {
		_indexOrdinal = indexOrdinal;
	}

}
