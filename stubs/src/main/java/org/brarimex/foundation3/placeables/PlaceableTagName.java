// Stand-in for the maker's foundation library (placeables): the XLIFF 1.2 inline elements a tag is
// read from and written as.
package org.brarimex.foundation3.placeables;

import java.util.Locale;

public enum PlaceableTagName {
	G, X, BX, EX, PH, BPT, EPT, IT, MRK;

	public String tagName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
