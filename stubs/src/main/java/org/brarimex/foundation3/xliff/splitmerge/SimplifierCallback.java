// Stand-in for the maker's foundation library (XLIFF split/merge): called after a split or merge with the
// paragraph's segments and the whitespace between them, so that a segmentation-rule simplifier can
// rewrite that whitespace.
package org.brarimex.foundation3.xliff.splitmerge;

import java.util.List;

@FunctionalInterface
public interface SimplifierCallback {

	void simplify(SimplifiedSegments simplifiedSegments);

	interface SimplifiedSegments {

		/**
		 * The paragraph's text as [whitespace, segment, whitespace, segment, ..., whitespace] (tags left
		 * out). The list may be changed in place: changed whitespace entries are taken over.
		 */
		List<String> getSegmentsAndWhitespaces();
	}
}
