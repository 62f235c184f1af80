// Stand-in for the maker's MS Office filter library (filters3): a segment met while a preview is
// written: its ordinal in the document and whether it shows in the preview.
package org.brarimex.filters3.msoffice.word;

public class SegmentInfo {

	private final boolean _existsInPreviewFile;

	private final int _segmentOrdinalNumber;

	public SegmentInfo(int segmentOrdinalNumber, boolean existsInPreviewFile) {
		_segmentOrdinalNumber = segmentOrdinalNumber;
		_existsInPreviewFile = existsInPreviewFile;
	}

	public boolean existsInPreviewFile() {
		return _existsInPreviewFile;
	}

	public int getSegmentOrdinalNumber() {
		return _segmentOrdinalNumber;
	}
}
