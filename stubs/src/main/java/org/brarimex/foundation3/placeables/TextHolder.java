// Stand-in for the maker's foundation library (placeables): one run of segment content. Plain text
// is a TextHolder itself; tags are TypedPlaceables.
package org.brarimex.foundation3.placeables;

public class TextHolder {

	private final String _text;

	public TextHolder(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}
}
