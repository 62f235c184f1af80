// Stand-in for the maker's Markdown filter library (filters3): gives the link of each segment in a
// preview (null for none).
package org.brarimex.filters3.markdown.htmlpreview;

import org.brarimex.filters3.msoffice.word.SegmentInfo;

@FunctionalInterface
public interface SegmentUrlProviderCallback {

	String provideUrl(SegmentInfo segmentInfo);
}
