// Stand-in for the maker's foundation library (XLIFF model): how a segment's target was last changed.
package org.brarimex.foundation3.xliff.model;

public enum XliffSegmentEditStatus {
	MODIFIED, LEVERAGED, AUTO_PROPAGATED
}
