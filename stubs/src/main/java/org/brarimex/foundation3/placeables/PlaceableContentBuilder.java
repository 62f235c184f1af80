// Stand-in for the maker's foundation library (placeables): the native code a tag carries (the inner
// content of ph, bpt, ept and it), kept XML-encoded as it stands in the XLIFF file.
package org.brarimex.foundation3.placeables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class PlaceableContentBuilder {

	public static class PlaceableContent {

		private final List<TextHolder> _content;

		public PlaceableContent(String encodedContent) {
			_content = encodedContent == null ? Collections.<TextHolder>emptyList()
					: Collections.singletonList(new TextHolder(encodedContent));
		}

		public ListIterator<TextHolder> contentIterator() {
			return new ArrayList<>(_content).listIterator();
		}
	}
}
