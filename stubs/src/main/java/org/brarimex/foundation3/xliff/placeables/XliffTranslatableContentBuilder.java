// Stand-in for the maker's foundation library (XLIFF placeables): builds segment content from text
// runs and tags. Isolated tags (it) go through addIsolatedPlaceable, all others through addPlaceable.
package org.brarimex.foundation3.xliff.placeables;

import java.util.List;

import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;

public class XliffTranslatableContentBuilder extends TranslatableContentBuilder {

	public XliffTranslatableContentBuilder(TranslatableContentType contentType) {
		super(contentType);
	}

	/** Adjacent text runs are joined; empty text adds nothing. */
	public void addText(String text) {
		if (text == null) {
			throw new XliffTranslatableContentException("Null text");
		}
		if (text.isEmpty()) {
			return;
		}
		List<TextHolder> holders = getHolders();
		int last = holders.size() - 1;
		if (last >= 0 && !(holders.get(last) instanceof TypedPlaceable)) {
			holders.set(last, new TextHolder(holders.get(last).getText() + text));
		} else {
			holders.add(new TextHolder(text));
		}
	}

	public void addIsolatedPlaceable(TypedPlaceable<?> placeable) {
		if (placeable == null || !PlaceableTagName.IT.tagName().equals(placeable.getTagName())) {
			throw new XliffTranslatableContentException("Not an isolated (it) tag: " + placeable);
		}
		getHolders().add(placeable);
	}

	public void addPlaceable(TypedPlaceable<?> placeable) {
		if (placeable == null) {
			throw new XliffTranslatableContentException("Null tag");
		}
		if (PlaceableTagName.IT.tagName().equals(placeable.getTagName())) {
			throw new XliffTranslatableContentException("An isolated (it) tag must be added as isolated: " + placeable);
		}
		getHolders().add(placeable);
	}

	public TranslatableContent getTranslatableContent() {
		return new TranslatableContent(getHolders());
	}
}
