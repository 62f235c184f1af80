// Stand-in for the maker's foundation library (placeables): the type (XLIFF ctype) of a tag.
package org.brarimex.foundation3.placeables;

public class PlaceableTypeHolder {

	private final String _type;

	public PlaceableTypeHolder(String type) {
		_type = type;
	}

	/** The ctype, e.g. "bold" or "x-link"; null when the tag has none. */
	public String getType() {
		return _type;
	}
}
