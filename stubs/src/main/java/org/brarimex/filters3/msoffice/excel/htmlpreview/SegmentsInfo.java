// Stand-in for the maker's MS Office filter library (filters3): a segment met while a sheet preview
// is written, and whether it is the sheet's name.
package org.brarimex.filters3.msoffice.excel.htmlpreview;

import org.brarimex.filters3.msoffice.word.SegmentInfo;

public class SegmentsInfo extends SegmentInfo {

	private final int _sheetIndex;

	private final boolean _worksheetName;

	public SegmentsInfo(int segmentOrdinalNumber, boolean existsInPreviewFile, int sheetIndex,
			boolean worksheetName) {
		super(segmentOrdinalNumber, existsInPreviewFile);
		_sheetIndex = sheetIndex;
		_worksheetName = worksheetName;
	}

	public int getSheetIndex() {
		return _sheetIndex;
	}

	public boolean isWorksheetName() {
		return _worksheetName;
	}
}
