package org.brarimex.editor.transform.commons;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffTarget;

/**
 * Finds the next tag index in a target: the largest absolute tag index plus one, e.g. indexes 2,
 * -5 and 3 give 6.
 */
public class TagNextIndexCalculator {

	/*
	 * Method calculates the next free tag index in the target: the highest absolute
	 * tag index plus one, or 1 if no tags are defined
	 */
	public static Integer getNextAvailableTagId(XliffTarget xliffTarget) {
		int currentMaxTagIndex = 0;
		if (xliffTarget != null) {
			for (TextHolder th : xliffTarget.getTextHolderIterator()) {
				if (th instanceof TypedPlaceable) {
					TypedPlaceable tag = (TypedPlaceable) th;
					String index = tag.getIndex();
					// Indexes must be integer strings; anything else throws NumberFormatException.
					// Taking the absolute value makes negative indexes count by their size.
					int tagIndex = Math.abs(Integer.parseInt(index));
					if (tagIndex > currentMaxTagIndex) {
						currentMaxTagIndex = tagIndex;
					}
				}
			}
		}

		return currentMaxTagIndex + 1;
	}

	private TagNextIndexCalculator() {
		super();
		throw new IllegalStateException("Utility class");
	}
}
