// Stand-in for the maker's MS Office filter library (filters3): a segment met while a slide preview
// is written.
package org.brarimex.filters3.msoffice.powerpoint.htmlpreview;

public class SegmentInfo extends org.brarimex.filters3.msoffice.word.SegmentInfo {

	private final int _slideNumber;

	public SegmentInfo(int segmentOrdinalNumber, boolean existsInPreviewFile, int slideNumber) {
		super(segmentOrdinalNumber, existsInPreviewFile);
		_slideNumber = slideNumber;
	}

	public int getSlideNumber() {
		return _slideNumber;
	}
}
