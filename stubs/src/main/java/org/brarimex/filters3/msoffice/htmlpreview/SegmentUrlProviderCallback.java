// Stand-in for the maker's MS Office filter library (filters3): gives the link of each segment in a
// Word preview (null for none).
package org.brarimex.filters3.msoffice.htmlpreview;

import org.brarimex.filters3.msoffice.word.SegmentInfo;

@FunctionalInterface
public interface SegmentUrlProviderCallback {

	String provideUrl(SegmentInfo segmentInfo);
}
