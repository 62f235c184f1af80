// Stand-in for the maker's foundation library (XLIFF split/merge): where a segment's source is split,
// given as the number of tags passed and then the number of characters after the last of them.
package org.brarimex.foundation3.xliff.splitmerge;

public class SplitPosition {

	private final int _numberOfTags;

	private final int _numberOfCharacters;

	public SplitPosition(int numberOfTags, int numberOfCharacters) {
		_numberOfTags = numberOfTags;
		_numberOfCharacters = numberOfCharacters;
	}

	public int getNumberOfCharacters() {
		return _numberOfCharacters;
	}

	public int getNumberOfTags() {
		return _numberOfTags;
	}
}
