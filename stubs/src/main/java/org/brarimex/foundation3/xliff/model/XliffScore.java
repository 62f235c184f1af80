// Stand-in for the maker's foundation library (XLIFF model): the match score of a target (0 when none).
package org.brarimex.foundation3.xliff.model;

public class XliffScore {

	private final int _value;

	public XliffScore(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
