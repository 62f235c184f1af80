/*
 * Carries one XliffSegment together with its document ordinal, index ordinal and filename, plus
 * editing state made of a cursor position and the segment scope. Ordinals and filename are fixed
 * at construction, while the segment, cursor and scope can be replaced later through setters.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class DocumentSegmentHolder {

	public static final int INVALID_ORDINAL = -1;

	private static final int DEFAULT_CURSOR_POSITION = -1;

	private int _cursorPosition;

	private int _documentOrdinal;

	private String _filename;

	private int _indexOrdinal;

	private XliffSegment _segment;

	private SegmentScopeType _segmentScope;

	public DocumentSegmentHolder(XliffSegment segment, int documentOrdinal, int indexOrdinal, String filename) {
		_segment = segment;
		_documentOrdinal = documentOrdinal;
		_indexOrdinal = indexOrdinal;
		// The cursor starts at the private default of -1 and the scope at SOURCE until a caller
		// sets them.
		_cursorPosition = DEFAULT_CURSOR_POSITION;
		_segmentScope = SegmentScopeType.SOURCE;
		setFilename(filename);
	}

	public int getCursorPosition() {
		return _cursorPosition;
	}

	public int getDocumentOrdinal() {
		return _documentOrdinal;
	}

	public String getFilename() {
		return _filename;
	}

	public int getIndexOrdinal() {
		return _indexOrdinal;
	}

	public XliffSegment getSegment() {
		return _segment;
	}

	public SegmentScopeType getSegmentScope() {
		return _segmentScope;
	}

	public void setCursorPosition(int cursorPosition) {
		_cursorPosition = cursorPosition;
	}

	public void setSegment(XliffSegment segment) {
		_segment = segment;
	}

	public void setSegmentScope(SegmentScopeType segmentScope) {
		_segmentScope = segmentScope;
	}

	private void setFilename(String filename) {
		_filename = filename;
	}

}
