// Stand-in for the maker's foundation library (XLIFF model): the alttranstype of the alt-trans elements
// that keep a segment's earlier versions.
package org.brarimex.foundation3.xliff.model;

public enum XliffAltTransTypeEnum {
	PREVIOUS_VERSION("previous-version"), PREVIOUS_STATE_VERSION("x-previous-state-version"),
	PREVIOUS_SOURCE_VERSION("x-previous-source-version"), PREVIOUS_REVIEW_VERSION("x-previous-review-version");

	private final String _type;

	XliffAltTransTypeEnum(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}
}
