// Stand-in for the maker's MS Office filter library (filters3): gives the link of each segment in a
// slide preview (null for none).
package org.brarimex.filters3.msoffice.powerpoint.htmlpreview;

public interface PowerPointSegmentUrlProviderCallback {

	String provideUrl(SegmentInfo segmentInfo);
}
