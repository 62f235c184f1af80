// Stand-in for the maker's MS Office filter library (filters3): gives the link of each segment in a
// sheet preview (null for none).
package org.brarimex.filters3.msoffice.excel.htmlpreview;

public interface ExcelSegmentUrlProviderCallback {

	String provideUrl(SegmentsInfo segmentsInfo);
}
