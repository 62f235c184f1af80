/*
 * Translates a global element ordinal into a document index and a per-document ordinal by binary
 * search over a sorted array of boundaries, where each entry is the last global ordinal of its
 * document; -1 maps to a shared constant instead.
 */
package org.brarimex.editor.bilingment.multi.impl;

import java.util.Arrays;

public class MultiBilingmentElementMapper {

	private static final MultiBilingmentElementCoordinates IRRELEVANT_SEGMENT_COORDIANTES = new MultiBilingmentElementCoordinates(-1, 0, -1);

	private int[] _documentsBoundaries;

	public MultiBilingmentElementMapper(int[] documentsBoundaries) {
		_documentsBoundaries = documentsBoundaries;
	}

	public MultiBilingmentElementCoordinates locateElement(int multiBilingmentOrdinal) {

		MultiBilingmentElementCoordinates coordinates;
		if (multiBilingmentOrdinal != -1) {
			coordinates = locateElementInternal(multiBilingmentOrdinal);
		} else {
			coordinates = IRRELEVANT_SEGMENT_COORDIANTES;
		}

		return coordinates;
	}

	/**
	 * Walks left over equal values so that a repeated boundary resolves to its lowest index,
	 * because binarySearch may land on any copy; e.g. with {2, 2, 5} and start index 1 it returns
	 * 0.
	 */
	private int findFirstOccurence(int[] documentsBoundaries, int occurenceIndex) {

		int indexOfFirstOccurence = occurenceIndex;
		int occurenceValue = documentsBoundaries[occurenceIndex];
		for (int i = occurenceIndex - 1; i >= 0 && occurenceValue == documentsBoundaries[i]; i--) {
			indexOfFirstOccurence = i;
		}

		return indexOfFirstOccurence;
	}

	private int[] getDocumentsBoundaries() {
		return _documentsBoundaries;
	}

	/**
	 * With boundaries {2, 5, 9}, ordinal 4 is not found, and insertion point 1 gives document 1,
	 * whose element ordinal is 4 - 2 - 1 = 1; ordinal 10 gives index 3, past the end, and throws.
	 */
	private MultiBilingmentElementCoordinates locateElementInternal(int multiBilingmentOrdinal) {

		int bilingmentIndex = Arrays.binarySearch(getDocumentsBoundaries(), multiBilingmentOrdinal);
		if (bilingmentIndex < 0) {
			bilingmentIndex = (-bilingmentIndex) - 1;
		}

		if (bilingmentIndex >= getDocumentsBoundaries().length) {
			throw new IllegalStateException(String.format(Messages.getString("MultiBilingmentElementMapper.0"), multiBilingmentOrdinal, getDocumentsBoundaries()[getDocumentsBoundaries().length - 1])); //$NON-NLS-1$
		}
		bilingmentIndex = findFirstOccurence(getDocumentsBoundaries(), bilingmentIndex);

		int bilingmentElementOrdinal = multiBilingmentOrdinal;
		if (bilingmentIndex > 0) {
			bilingmentElementOrdinal = multiBilingmentOrdinal - getDocumentsBoundaries()[bilingmentIndex - 1] - 1;
		}

		return new MultiBilingmentElementCoordinates(multiBilingmentOrdinal, bilingmentIndex, bilingmentElementOrdinal);
	}
}
